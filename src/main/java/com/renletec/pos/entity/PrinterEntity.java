/*
 * Serializable print payload: lists of header and content lines, title, bottom and comp strings,
 * and list as rows of string columns.
 */
package com.renletec.pos.entity;

import java.io.Serializable;
import java.util.List;

public class PrinterEntity extends BasePrintEntity implements Serializable {



    public List<String> header;
    public List<String> content;

    public String bottom;
    public String title;
    public List<List<String>> list;
    public String comp;

    /**
     * list is put in quotes even though it is a List, so [[a, b]] prints as list='[[a, b]]'.
     */
    @Override
    public String toString() {
        return "PrinterEntity{" +
                "header=" + header +
                ", content=" + content +
                ", bottom='" + bottom + '\'' +
                ", title='" + title + '\'' +
                ", list='" + list + '\'' +
                ", comp='" + comp + '\'' +
                '}';
    }
}
