/*
 * Holds a version code together with a list of ExtendItem entries, both read and replaced through
 * plain getters and setters. The constructor stores the given list reference in place of the empty
 * ArrayList from the field initializer, so passing null leaves the list null.
 */
package com.syrafen.renzhika.tg;

import java.util.ArrayList;
import java.util.List;

public class ExtendItemList {
    private int versionCode;
    private List<ExtendItem> extendList = new ArrayList<ExtendItem>();

    public ExtendItemList(int versionCode, List<ExtendItem> extendList) {
        this.versionCode = versionCode;
        this.extendList = extendList;
    }

    public List<ExtendItem> getExtendList() {
        return extendList;
    }

    public void setExtendList(List<ExtendItem> extendList) {
        this.extendList = extendList;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
