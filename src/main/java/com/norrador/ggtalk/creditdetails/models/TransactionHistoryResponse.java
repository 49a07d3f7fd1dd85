/*
 * Gson model for a transaction history reply: three running totals plus a list of entries. Each
 * entry maps snake_case keys onto m-prefixed fields. Entries also carry an expanded flag that is
 * not tied to any SerializedName key.
 */
package com.norrador.ggtalk.creditdetails.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TransactionHistoryResponse {

    /**
     * Fixed string values for callers to compare against entry fields; this class itself never
     * reads them.
     */
    public static final String PURCHASE = "purchase";
    public static final String P2P_TRANSFER = "p2p_transfer";
    public static final String P2P_TRANSFER_FEE = "p2p_transfer_fee";
    public static final String DEBIT = "debit";
    public static final String CREDIT = "credit";

    /**
     * The totals are boxed Doubles, so any key missing from the reply leaves null rather than 0.0.
     */
    @SerializedName("total_balance")
    private Double mTotalBalance;
    @SerializedName("total_in")
    private Double mTotalIn;
    @SerializedName("total_out")
    private Double mTotalOut;
    /**
     * The JSON key is the singular word transaction even though it holds the whole list; the field
     * stays null when the key is absent.
     */
    @SerializedName("transaction")
    private List<Transaction> mTransaction;

    public Double getTotalBalance() {
        return mTotalBalance;
    }

    public void setTotalBalance(Double totalBalance) {
        mTotalBalance = totalBalance;
    }

    public Double getTotalIn() {
        return mTotalIn;
    }

    public void setTotalIn(Double totalIn) {
        mTotalIn = totalIn;
    }

    public Double getTotalOut() {
        return mTotalOut;
    }

    public void setTotalOut(Double totalOut) {
        mTotalOut = totalOut;
    }

    public List<Transaction> getTransaction() {
        return mTransaction;
    }

    public void setTransaction(List<Transaction> transaction) {
        mTransaction = transaction;
    }

    /**
     * One history row. Amount, date and the other fields keep their raw JSON form, so the date
     * string is not parsed or validated here.
     */
    public static class Transaction {

        @SerializedName("amount")
        private Double mAmount;
        @SerializedName("date")
        private String mDate;
        @SerializedName("image")
        private String mImage;
        @SerializedName("method")
        private String mMethod;
        @SerializedName("name")
        private String mName;
        @SerializedName("tid")
        private String mTid;
        @SerializedName("type")
        private String mType;
        @SerializedName("user_id")
        private String mUserId;
        @SerializedName("user_phone")
        private String mUserPhone;

        /**
         * Has no SerializedName, so Gson binds it under its own field name. When the reply lacks
         * that key it keeps the default false and changes only through setExpanded.
         */
        private boolean expanded;

        public Double getAmount() {
            return mAmount;
        }

        public void setAmount(Double amount) {
            mAmount = amount;
        }

        public String getDate() {
            return mDate;
        }

        public void setDate(String date) {
            mDate = date;
        }

        public String getImage() {
            return mImage;
        }

        public void setImage(String image) {
            mImage = image;
        }

        public String getMethod() {
            return mMethod;
        }

        public void setMethod(String method) {
            mMethod = method;
        }

        public String getName() {
            return mName;
        }

        public void setName(String name) {
            mName = name;
        }

        public String getTid() {
            return mTid;
        }

        public void setTid(String tid) {
            mTid = tid;
        }

        public String getType() {
            return mType;
        }

        public void setType(String type) {
            mType = type;
        }

        public String getUserId() {
            return mUserId;
        }

        public void setUserId(String userId) {
            mUserId = userId;
        }

        public String getUserPhone() {
            return mUserPhone;
        }

        public void setUserPhone(String userPhone) {
            mUserPhone = userPhone;
        }

        public boolean isExpanded() {
            return expanded;
        }

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }
    }
}
