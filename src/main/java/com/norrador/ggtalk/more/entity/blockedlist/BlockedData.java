/*
 * Holds one page of blocked contacts parsed by Gson: the contact list under "block_contacts" and
 * paging details under "paginate". It is Serializable, so it can be put in a Bundle.
 */
package com.norrador.ggtalk.more.entity.blockedlist;

import com.norrador.ggtalk.more.entity.Paginate;
import com.norrador.ggtalk.more.entity.profile.Data;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BlockedData implements Serializable {

    @SerializedName("block_contacts")
    @Expose
    private List<Data> block_contacts = null;
    @SerializedName("paginate")
    @Expose
    private Paginate paginate;

    public List<Data> getBlock_contacts() {
        return block_contacts;
    }

    public void setBlock_contacts(List<Data> block_contacts) {
        this.block_contacts = block_contacts;
    }

    public Paginate getPaginate() {
        return paginate;
    }

    public void setPaginate(Paginate paginate) {
        this.paginate = paginate;
    }

    /**
     * Debug text, in which a null list or paginate prints as "null".
     */
    @Override
    public String toString() {
        return new StringBuilder("BlockedData :: ")
                .append("block_contacts : ")
                .append(block_contacts)
                .append(" || ")
                .append("paginate : ")
                .append(paginate)
                .toString();
    }
}
