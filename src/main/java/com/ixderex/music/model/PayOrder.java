/*
 * Holds one order record parsed from either of two JSON layouts, chosen by the "cttype" value. A
 * record whose cttype equals CT_MUSICKV carries flat order fields and a "stations" list of
 * SubMusicPack. Any other record is read as a result envelope with "code", "msg" and "data", whose
 * "docs" is either a single object or an array of entries. PayOrderList hands each element of its
 * own "docs" array to this parse. The public setters let callers fill the envelope fields
 * directly.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Class PayOrder.
 *
 * Details of an order query.
 */
public class PayOrder extends BaseObject {

	/**
	 * The cttype value that selects the flat layout in parse.
	 */
	private static final String CT_MUSICKV = "CT_MUSICKV";

	/**
	 * Values of the per-entry "code". Within this file, parse compares only against CODE_COMPLETE.
	 */
	public final static int CODE_WAIT = 0;

	public final static int CODE_COMPLETE = 1;

	public final static int CODE_CANCEL = 2;

	public final static int CODE_OVERTIME = 3;

	private String cttype;

	private String memberId;

	private String serviceCode;

	private String nodeids;

	private String orderId;

	/**
	 * Holds "txid", which is kept apart from orderId, the value read from "orderid".
	 */
	private String order;

	private String purchaseType;

	private String nodelistId;

	private int totalPrice;

	private String status;

	private String createDate;

	private String orderDate;

	private String startDate;

	private String expiryDate;

	private int price;

	private String genreId;

	private String genreName;

	private String nodelistName;

	private String mccode;

	private int downloadLimit;

	/**
	 * The code of the last array entry that parse examined.
	 */
	private int code;

	private String albumId;

	private String description;

	private int productId;

	private int quantity;

	private String songIds;

	private int unitPrice;

	private String userId;

	private List<SubMusicPack> items;

	/**
	 * Returns 0 whatever has been parsed.
	 */
	public long calculateMemSize() {
		return 0;
	}

	public String getAlbumId() {
		return albumId;
	}

	public int getCode() {
		return code;
	}

	public String getCreateDate() {
		return createDate;
	}

	public String getCttype() {
		return cttype;
	}

	public String getDescription() {
		return description;
	}

	public int getDownloadLimit() {
		return downloadLimit;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public String getGenreId() {
		return genreId;
	}

	public String getGenreName() {
		return genreName;
	}

	public List<SubMusicPack> getItems() {
		return items;
	}

	public String getMccode() {
		return mccode;
	}

	public String getMemberId() {
		return memberId;
	}

	public String getNodeids() {
		return nodeids;
	}

	public String getNodelistId() {
		return nodelistId;
	}

	public String getNodelistName() {
		return nodelistName;
	}

	public String getOrder() {
		return order;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public String getOrderId() {
		return orderId;
	}

	public int getPrice() {
		return price;
	}

	public int getProductId() {
		return productId;
	}

	public String getPurchaseType() {
		return purchaseType;
	}

	public int getQuantity() {
		return quantity;
	}

	public String getServiceCode() {
		return serviceCode;
	}

	public String getSongIds() {
		return songIds;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getStatus() {
		return status;
	}

	public int getTotalPrice() {
		return totalPrice;
	}

	public int getUnitPrice() {
		return unitPrice;
	}

	public String getUserId() {
		return userId;
	}

	@Override
	protected void parse(JSONObject jsonObj) {
		// cttype is read before any other field. A missing key gives "", which never equals
		// CT_MUSICKV, so such a record falls to the envelope branch.
		cttype = jsonObj.optString("cttype");
		if (CT_MUSICKV.equals(cttype)) {
			memberId = jsonObj.optString("memberId");
			serviceCode = jsonObj.optString("servicecode");
			orderId = jsonObj.optString("orderid");
			order = jsonObj.optString("txid");
			purchaseType = jsonObj.optString("purchasetype");
			nodelistId = jsonObj.optString("nodelistid");
			nodeids = jsonObj.optString("nodeids");
			totalPrice = jsonObj.optInt("totalprice");
			status = jsonObj.optString("status");
			createDate = jsonObj.optString("createdate");
			genreId = jsonObj.optString("genreid");
			genreName = jsonObj.optString("genrename");
			nodelistName = jsonObj.optString("nodelistname");
			cttype = jsonObj.optString("cttype");
			mccode = jsonObj.optString("mccode");
			price = jsonObj.optInt("price");
			// Each station becomes a SubMusicPack; only this branch sets items.
			JSONArray docs = jsonObj.optJSONArray("stations");
			items = new JSONHelper<SubMusicPack>().parseJSONArray(docs,
					new SubMusicPack());
		} else {
			// A non-zero "code" copies code and "msg" into the error fields and stops. A missing
			// code reads as 0 and is treated as success.
			int resultCode = jsonObj.optInt("code");
			if (resultCode != 0) {
				setErrorCode(resultCode);
				setErrorDescription(jsonObj.optString("msg"));
				return;
			}
			// On success the error code is set to 50000 before "data" is checked, so it is set
			// even when "data" is absent.
			setErrorCode(50000);
			JSONObject dataObj = jsonObj.optJSONObject("data");
			if (dataObj == null) {
				return;
			}
			// Any other type of "docs", including a missing one, leaves the fields untouched.
			Object docsObject = dataObj.opt("docs");
			// The object form supplies only txid and createdate.
			if (docsObject instanceof JSONObject) {
				JSONObject docs = (JSONObject) docsObject;
				order = docs.optString("txid");
				createDate = docs.optString("createdate");
			} else if (docsObject instanceof JSONArray) {
				JSONArray docs = (JSONArray) docsObject;
				int size = docs.length();
				JSONObject obj = null;
				// Entries are scanned in order until the first one whose code equals
				// CODE_COMPLETE, and only that entry's fields are copied. With codes [0, 1, 1],
				// fields come from index 1. With [0, 2], code ends as 2 and the other fields stay
				// default.
				for (int i = 0; i < size; i++) {
					obj = docs.optJSONObject(i);
					code = obj.optInt("code");
					if(CODE_COMPLETE == code){
						albumId = obj.optString("albumid");
						description = obj.optString("description");
						downloadLimit = obj.optInt("downloadlimit");
						expiryDate = obj.optString("expirydate");
						orderDate = obj.optString("orderdate");
						orderId = obj.optString("orderid");
						order = obj.optString("txid");
						productId = obj.optInt("productid");
						quantity = obj.optInt("quantity");
						songIds = obj.optString("songids");
						startDate = obj.optString("startdate");
						totalPrice = obj.optInt("totalprice");
						unitPrice = obj.optInt("unitprice");
						userId = obj.optString("userid");
						return;
					}
				}
			}
		}
	}

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDownloadLimit(int downloadLimit) {
		this.downloadLimit = downloadLimit;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setSongIds(String songIds) {
		this.songIds = songIds;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public void setTotalPrice(int totalPrice) {
		this.totalPrice = totalPrice;
	}

	public void setUnitPrice(int unitPrice) {
		this.unitPrice = unitPrice;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
