/*
 * Request subclass adding two int fields, start and fetch, both 0 until set.
 */
package com.selnelor.work.entity.sign;

import com.selnelor.work.entity.base.Request;

public class BillSignListRequest extends Request {
    private int start;
    private int fetch;

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getFetch() {
        return fetch;
    }

    public void setFetch(int fetch) {
        this.fetch = fetch;
    }

    @Override
    public String toString() {
        // Prints under the label RequestListBase, followed by whatever Request's toString returns.
        return "RequestListBase [start=" + start + ", fetch=" + fetch + ", toString()=" + super.toString() + "]";
    }

}
