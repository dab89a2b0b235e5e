/*
 * Collects parameters as XML elements appended in call order, and build puts the command id
 * element in front of them.
 */
package com.ixderex.tmead.request;

/**
 * The parameters of one ad request, built into the XML elements that go inside the request
 * envelope: the command id as &lt;cid&gt;, then one element per parameter, in the order put.
 */
public class RequestParams {
    private int mId;
    private final StringBuilder mParams = new StringBuilder();

    public void setId(int id) {
        mId = id;
    }

    /**
     * @param encode URL-encode the value; otherwise it is written as given
     */
    public void putString(String key, String value, boolean encode) {
        String text = value == null ? "" : value;
        // With encode false the value goes in as is, so a '<' or '&' in it reaches the XML
        // unescaped.
        mParams.append('<').append(key).append('>').append(encode ? EncodeUtil.encode(text) : text)
                .append("</").append(key).append('>');
    }

    public void putInt(String key, int value) {
        putString(key, String.valueOf(value), false);
    }

    public String build() {
        // Example: setId(5) then putInt("n", 2) gives "<cid>5</cid><n>2</n>"; build does not clear
        // the parameters.
        return "<cid>" + mId + "</cid>" + mParams;
    }
}
