/*
 * Talks to the online payment service. Each query or order method builds a parameter map and sends
 * it through DataAcquirer to a URL from ApiEndpoints, returning a PayOrder or PayOrderList. Every
 * Sync method blocks the caller. Its Async twin submits a Job to DataRequestThreadPool that calls
 * the Sync method in run and hands the stored result to the listener in onPostRun, skipping a null
 * listener. The order-placing methods check their inputs first; when a check fails they return a
 * PayOrder with error code -904 and send no request.
 */
package com.ixderex.music.onlinedata;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.ixderex.music.SDKEngine;
import com.ixderex.music.helper.DataAcquirer;
import com.ixderex.music.manager.DataRequestThreadPool;
import com.ixderex.music.manager.Job;
import com.ixderex.music.model.Music;
import com.ixderex.music.model.PayOrder;
import com.ixderex.music.model.PayOrderList;
import com.ixderex.utils.TextUtil;

import java.util.HashMap;

/**
 * 在线付费管理类
 */
@Keep
public class PayManager {

	/** 购买类型 */
	public static final String PURCHASE_TYPE_ALL = "0";
	/** 购买类型：订阅 */
	public static final String PURCHASE_TYPE_SUB = "1";
	
	/** 产品编号：单曲购买 */
	private static final String ORDER_MUSIC = "1";
	/** 产品编号：专辑购买 */
	private static final String ORDER_ALBUM = "2";
	/** 产品编号：VIP会员，下载上限300 */
	public static final String ORDER_VIP_USER_8 = "3";
	/** 产品编号：VIP会员，下载上限500 */
	public static final String ORDER_VIP_USER_12 = "4";
	/** 产品编号：VIP推广 */
	public static final String ORDER_VIP_PROMOTION = "5";

	private static final String TAG = PayManager.class.getSimpleName();
	private static PayManager instance;

	/**
	 * Context handed to DataAcquirer by every call except the music pack ones, which use the
	 * caller's context; fixed when the singleton is built.
	 */
	private Context mContext;

	private PayManager() {
		this.mContext = SDKEngine.getInstance().getContext();
	}

	/**
	 * Reached through OnlineManagerEngine.getPayManager; creates the shared instance on the first
	 * call and returns it afterwards.
	 */
	protected static PayManager getInstance() {

		if (instance != null) {
			return instance;
		}

		synchronized (PayManager.class) {
			instance = new PayManager();
		}

		return instance;
	}

	@Keep
	public interface PayManagerListener {

		public void onPayOrder(PayOrder order);
	}

	/**
	 * 是否购买了专辑异步
	 * @param paymentCode 用户ID
	 * @param albumId 专辑ID
	 * @param listener 结果监听者
	 */
	public void isPayAlbumAsync(@NonNull final String paymentCode,
			final int albumId, final PayManagerListener listener) {
		DataRequestThreadPool.submit(new Job() {

			// Holds the sync result between run and onPostRun; each submitted Job has its own
			// copy.
			PayOrder result;

			@Override
			protected void run() {
				this.result = isPayAlbumSync(paymentCode, albumId);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onPayOrder(result);
				}
			}
		});
	}

	/**
	 * 是否购买了专辑同步
	 * @param paymentCode 用户ID
	 * @param albumId 专辑ID
	 * @return 在线付费订单对象PayOrder
	 */
	public PayOrder isPayAlbumSync(@NonNull String paymentCode, int albumId) {
		// Blank order given to acquire with the params; the caller gets acquire's return value,
		// not this variable.
		PayOrder order = new PayOrder();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", paymentCode);
		params.put("albumid", String.valueOf(albumId));
		// Album, song and order queries all hit purchaseHistoryUrl and differ only in which id key
		// the map carries.
		return new DataAcquirer<PayOrder>().acquire(mContext,
				ApiEndpoints.getInstance().purchaseHistoryUrl, params, order);
	}

	/**
	 * 是否购买了单曲异步
	 * @param paymentCode 用户ID
	 * @param songId 歌曲ID
	 * @param listener 结果监听者
	 */
	public void isPayMusicAsync(@NonNull final String paymentCode, final int songId,
			final PayManagerListener listener) {
		DataRequestThreadPool.submit(new Job() {

			PayOrder result;

			@Override
			protected void run() {
				this.result = isPayMusicSync(paymentCode, songId);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onPayOrder(result);
				}
			}
		});
	}

	/**
	 * 是否购买了单曲同步
	 * @param paymentCode 用户ID
	 * @param songId 歌曲ID
	 * @return 在线付费订单对象PayOrder
	 */
	public PayOrder isPayMusicSync(@NonNull String paymentCode, int songId) {
		PayOrder order = new PayOrder();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", paymentCode);
		params.put("songid", String.valueOf(songId));
		return new DataAcquirer<PayOrder>().acquire(mContext,
				ApiEndpoints.getInstance().purchaseHistoryUrl, params, order);
	}

	/**
	 * 是否购买了该订单异步
	 * @param paymentCode 用户ID
	 * @param orderId 订单ID
	 * @param listener 结果监听者
	 */
	public void isPayOrderAsync(@NonNull final String paymentCode,
			@NonNull final String orderId, final PayManagerListener listener) {
		DataRequestThreadPool.submit(new Job() {

			PayOrder result;

			@Override
			protected void run() {
				this.result = isPayOrderSync(paymentCode, orderId);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onPayOrder(result);
				}
			}
		});
	}

	/**
	 * 是否购买了该订单同步
	 * @param paymentCode 用户ID
	 * @param orderId 订单ID
	 * @return 在线付费订单对象PayOrder
	 */
	public PayOrder isPayOrderSync(@NonNull String paymentCode,
			@NonNull String orderId) {
		PayOrder order = new PayOrder();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", paymentCode);
		// An empty order id leaves out the orderid key, so the request then carries only userid.
		if (!TextUtil.isEmpty(orderId)) {
			params.put("orderid", orderId);
		}
		return new DataAcquirer<PayOrder>().acquire(mContext,
				ApiEndpoints.getInstance().purchaseHistoryUrl, params, order);
	}

	public void getAlbumOrderAsync(final @NonNull String paymentCode, final @NonNull String albumId,
								   final int price, final PayManagerListener listener) {
		DataRequestThreadPool.submit(new Job() {

			PayOrder result;

			@Override
			protected void run() {
				this.result = getAlbumOrderSync(paymentCode, albumId, price);

			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onPayOrder(result);
				}
			}

		});

	}

	public PayOrder getAlbumOrderSync(@NonNull String paymentCode,
									  @NonNull String albumId, int price) {
		PayOrder order = new PayOrder();
		// Quantity is fixed at 1, so totalprice always equals price: price 300 sends unitprice
		// 300, quantity 1, totalprice 300.
		int quantity = 1;
		// A negative price or an empty paymentCode gives -904, and so does an albumId that parses
		// to zero or less; price 0 passes. A non-numeric albumId throws NumberFormatException from
		// Long.parseLong instead of yielding -904.
		if (price < 0 || TextUtil.isEmpty(paymentCode)
				|| Long.parseLong(albumId) <= 0) {
			order.setErrorCode(-904);
		} else {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userid", paymentCode);
			// Product code 2 marks an album purchase; song orders send 1 and VIP orders send the
			// caller's product code.
			params.put("productid", ORDER_ALBUM);
			params.put("product", "购买专辑");
			params.put("description", "购买专辑");
			params.put("unitprice", String.valueOf(price));
			params.put("quantity", String.valueOf(quantity));
			params.put("totalprice", String.valueOf(price
					* quantity));
			params.put("albumid", albumId);
			order = new DataAcquirer<PayOrder>().acquire(mContext,
					ApiEndpoints.getInstance().memberOrderUrl, params, order);
		}

		return order;
	}

	public void getMusicOrderAsync(final @NonNull String paymentCode,
			final @NonNull String[] songIds, final int price,
			final PayManagerListener listener) {
		DataRequestThreadPool.submit(new Job() {

			PayOrder result;

			@Override
			protected void run() {
				this.result = getMusicOrderSync(paymentCode, songIds, price);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onPayOrder(result);
				}
			}

		});
	}

	public PayOrder getMusicOrderSync(@NonNull String paymentCode,
			@NonNull String[] songIds, int price) {
		PayOrder order = new PayOrder();
		// 最多能购买10首
		if (price < 0 || TextUtil.isEmpty(paymentCode) || songIds == null
				|| songIds.length > 10) {
			order.setErrorCode(-904);
		} else {
			int quantity = 0;
			StringBuilder sb = new StringBuilder();
			// Only ids passing Music.isValidId are counted and joined, each prefixed with a comma.
			// A non-numeric id throws from Long.parseLong.
			for (String songId : songIds) {
				if (Music.isValidId(Long.parseLong(songId))) {
					quantity++;
					sb.append(",").append(songId);
				}
			}

			// Reached when the array is empty or every id was rejected; no order is sent.
			if (quantity <= 0) {
				order.setErrorCode(-904);
			} else {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("userid", paymentCode);
				params.put("productid", ORDER_MUSIC);
				params.put("product", "购买歌曲");
				params.put("description", "购买歌曲");
				params.put("unitprice", String.valueOf(price));
				params.put("quantity",
						String.valueOf(quantity));
				// Rejected ids are dropped rather than failing the order. With three ids, two of
				// them valid, and price 200, quantity is 2 and totalprice is 400.
				params.put("totalprice",
						String.valueOf(quantity * price));
				// substring(1) drops the leading comma, so ",12,34" becomes "12,34". quantity > 0
				// guarantees the builder is not empty here.
				params.put("songids", sb.substring(1));
				order = new DataAcquirer<PayOrder>().acquire(mContext,
						ApiEndpoints.getInstance().memberOrderUrl, params, order);
			}
		}

		return order;
	}

	/**
	 * 用户购买音乐包接口异步回调
	 * @param context 业务上下文
	 * @param purchaseType 购买类型
	 * @param genreId 音乐包类型编号：就是流派id
	 * @param nodeListId 歌单列表ID，不可为空
	 * @param nodeIds 音乐包（标签）ID列表
	 * @param totalPrice 总价
	 * @param listener 结果监听者
	 */
	public void getMusicpackOrderAsync(final Context context, 
			@NonNull final String purchaseType, @NonNull final String genreId,
			@NonNull final String nodeListId, @NonNull final String[] nodeIds, 
			@NonNull final int totalPrice, final OnGetMusicpackOrderListener listener) {
		DataRequestThreadPool.submit(new Job() {
			
			PayOrder result;

			@Override
			protected void run() {
				result = getMusicpackOrderSync(context, purchaseType, genreId, nodeListId, nodeIds, totalPrice);
			}

			@Override
			public void onPostRun() {
				if (listener != null) 
					listener.onPayOrder(result);
			}
		});
	}
	
	/**
	 * 用户购买音乐包接口同步调用
	 * @param context 业务上下文
	 * @param purchaseType 购买类型
	 * @param genreId 音乐包类型编号：就是流派id
	 * @param nodeListId 歌单列表ID，不可为空
	 * @param nodeIds 音乐包（标签）ID列表
	 * @param totalPrice 总价
	 * @return 音乐包订单
	 */
	public PayOrder getMusicpackOrderSync(Context context, 
			@NonNull String purchaseType, @NonNull String genreId,
			@NonNull String nodeListId, @NonNull String[] nodeIds, 
			@NonNull int totalPrice) {
		PayOrder order = new PayOrder();
		// Only these three strings are checked; nodeIds and totalPrice are sent as given, and this
		// error path also sets a description.
		if (TextUtil.isEmpty(purchaseType) || TextUtil.isEmpty(genreId) 
				|| TextUtil.isEmpty(nodeListId)) {
			order.setErrorCode(-904);
			order.setErrorDescription("parameter is null");
		} else {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("purchasetype", purchaseType);
			params.put("genreid", genreId);
			params.put("nodelistid", nodeListId);
			// A null nodeIds array leaves out the nodeids key entirely.
			if (nodeIds != null) {
				StringBuilder sb = new StringBuilder();
				for (String nodeId : nodeIds) {
					sb.append(",").append(nodeId);
				}
				// Removes the leading comma the loop adds, so {"7","9"} is sent as "7,9".
				sb.deleteCharAt(0);
				params.put("nodeids", sb.toString());
			}
			params.put("totalprice", String.valueOf(totalPrice));
			// Uses the caller's context, not mContext, and passes an extra 0L argument to acquire.
			order =  new DataAcquirer<PayOrder>().acquire(context, 
					ApiEndpoints.getInstance().placeMusicpackOrderUrl, params, order, 0L);
		}
		
		return order;
	}
	
	/**
	 * 查询音乐包订单历史异步调用
	 * @param context 业务上下文
	 * @param orderId 音乐包订单编号
	 * @param startDate 开始日期
	 * @param endDate 结束日期
	 * @param listener 结果监听者
	 */
	public void getMusicpackOrderHistoryAsync(final Context context, final String orderId, 
			final String startDate, final String endDate, final OnGetMusicpackOrderHistoryListener listener) {
		DataRequestThreadPool.submit(new Job() {
			
			PayOrderList resultList;

			@Override
			protected void run() {
				resultList =  getMusicpackOrderHistorySync(context, orderId, startDate, endDate);
			}

			@Override
			public void onPostRun() {
				if (listener != null) 
					listener.onPayOrderList(resultList);
			}
		});
	}
	
	/**
	 * 查询音乐包订单历史同步调用
	 * @param context 业务上下文
	 * @param orderId 音乐包订单编号
	 * @param startDate 开始日期
	 * @param endDate 结束日期
	 * @return 音乐包订单历史
	 */
	public PayOrderList getMusicpackOrderHistorySync(Context context, String orderId, 
			String startDate, String endDate) {
		PayOrderList result = new PayOrderList();
		
		HashMap<String, String> params = new HashMap<String, String>();
		// No checks here: the dates and order id go into the map exactly as given, null included.
		params.put("startdate", startDate);
		params.put("enddate", endDate);
		params.put("orderid", orderId);
		// Uses the caller's context and the same extra 0L argument as the music pack order.
		result = new DataAcquirer<PayOrderList>().acquire(context, 
				ApiEndpoints.getInstance().musicpacksByHistoryUrl, params, result, 0L);
		
		return result;
	}
	
	/**
	 * 添加VIP会员订单异步调用
	 * @param paymentCode 用户ID
	 * @param productId 会员产品编号
	 * @param price 单价
	 * @param quantity 会员购买数量
	 * @param startDate 开始时间
	 * @param endDate 结束时间
	 * @param listener 结果监听者
	 */
	public void getUserOrderAsync(@NonNull final String paymentCode,
			@NonNull final String productId, final int price,
			final int quantity, final String startDate, final String endDate,
			final int downloadLimit, final PayManagerListener listener) {
		DataRequestThreadPool.submit(new Job() {

			PayOrder result;

			@Override
			protected void run() {
				this.result = getUserOrderSync(paymentCode, productId, price,
						quantity, startDate, endDate, downloadLimit);
			}

			@Override
			public void onPostRun() {
				if (listener != null) {
					listener.onPayOrder(result);
				}
			}

		});
	}

	/**
	 * 添加VIP会员订单同步调用
	 * @param paymentCode 用户ID
	 * @param productId 会员产品编号
	 * @param price 单价
	 * @param quantity 会员购买数量
	 * @param startDate 开始时间
	 * @param endDate 结束时间
	 * @return 在线付费订单对象PayOrder
	 */
	public PayOrder getUserOrderSync(@NonNull String paymentCode,
			@NonNull String productId, int price, int quantity,
			String startDate, String endDate, int downloadLimit) {
		PayOrder order = new PayOrder();
		// quantity 0 passes this check, but downloadLimit must be positive even for products 3 and
		// 4, whose limit is replaced below.
		if (price < 0 || TextUtil.isEmpty(productId)
				|| TextUtil.isEmpty(paymentCode) || quantity < 0 || downloadLimit <= 0) {
			order.setErrorCode(-904);
		} else {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userid", paymentCode);
			params.put("productid", productId);
			params.put("product", "购买会员");
			params.put("description", "购买会员");
			params.put("unitprice", String.valueOf(price));
			params.put("quantity", String.valueOf(quantity));
			// Total is price times quantity, e.g. price 1500 and quantity 12 send totalprice
			// 18000.
			params.put("totalprice",
					String.valueOf(price * quantity));
			// Empty dates are omitted; the end date is sent under the key expirydate.
			if (!TextUtil.isEmpty(startDate)) {
				params.put("startdate", startDate);
			}
			if (!TextUtil.isEmpty(endDate)) {
				params.put("expirydate", endDate);
			}
			// Products 3 and 4 replace the caller's limit with 300 and 500. Any other product
			// keeps it, so productId "5" with downloadLimit 100 sends 100.
			if (PayManager.ORDER_VIP_USER_8.equals(productId)) {
				downloadLimit = 300;
			} else if (PayManager.ORDER_VIP_USER_12.equals(productId)) {
				downloadLimit = 500;
			}
			params.put("downloadlimit", String.valueOf(downloadLimit));
			order = new DataAcquirer<PayOrder>().acquire(mContext,
					ApiEndpoints.getInstance().memberOrderUrl, params, order);
		}

		return order;
	}
	
	/**
	 * 音乐包订单结果回调
	 */
	@Keep
	public interface OnGetMusicpackOrderListener {
		public void onPayOrder(PayOrder order);
	}
	
	/**
	 * 音乐包订单历史结果回调
	 */
	@Keep
	public interface OnGetMusicpackOrderHistoryListener {
		public void onPayOrderList(PayOrderList orderList);
	}
}
