/*
 * Result subclass carrying one NurseSignEntity payload, null until setData is called.
 */
package com.selnelor.work.entity.sign;

import com.selnelor.work.entity.base.Result;

public class NurseSignDetailResponse extends Result {
    private NurseSignEntity data;

    public NurseSignEntity getData() {
        return data;
    }

    public void setData(NurseSignEntity data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Embeds the payload's own toString (or null), then the text from Result's toString.
        return "NurseSignDetailResponse [data=" + data + ", toString()="
                + super.toString() + "]";
    }

}
