/*
 * Shapes for the sheet list: HydListEntity and its HydBean list mirror the JSON answer, whose keys
 * match these field names in the test's data, and are read through getters only. The
 * FixedTestSheet classes form a settable tree: a top title over pack types over detail rows. Each
 * detail row can hold a 7 sheet, a 28 sheet and four strings.
 */
package com.example.achc.achcywapptest.entity;

import java.util.List;

public class HydListEntity {
    /**
     * The test expects rows only when this is 1; with 0 the list stays empty.
     */
    private int code;
    private List<HydBean> huayandan;

    public int getCode() {
        return code;
    }

    public List<HydBean> getHuayandan() {
        return huayandan;
    }

    public static class HydBean {
        /**
         * In the test data this is a date-and-time text, and the list groups sheets by its day.
         */
        private String ccdate;
        private String yddd;
        private String type;
        private String stnum;
        private String cpname;
        /**
         * Passed on as the "filelist" extra, which WebviewActivity loads as a URL.
         */
        private String filelist;

        public String getCcdate() {
            return ccdate;
        }

        public String getYddd() {
            return yddd;
        }

        public String getType() {
            return type;
        }

        public String getStnum() {
            return stnum;
        }

        public String getCpname() {
            return cpname;
        }

        public String getFilelist() {
            return filelist;
        }
    }

    /**
     * Top of the tree: one title and its pack types.
     */
    public static class FixedTestSheetDataModel {
        private String titleLevel1;
        private List<FixedTestSheetPackTypesDataModel> packTypes;

        public String getTitleLevel1() {
            return titleLevel1;
        }

        public void setTitleLevel1(String titleLevel1) {
            this.titleLevel1 = titleLevel1;
        }

        public List<FixedTestSheetPackTypesDataModel> getPackTypes() {
            return packTypes;
        }

        public void setPackTypes(List<FixedTestSheetPackTypesDataModel> packTypes) {
            this.packTypes = packTypes;
        }
    }

    /**
     * Middle level: a pack type title and its detail rows; the setters store the lists as given,
     * with no copy.
     */
    public static class FixedTestSheetPackTypesDataModel {
        private String titlePackType;
        private List<FixedTestSheetDetailsDataModel> details;

        public String getTitlePackType() {
            return titlePackType;
        }

        public void setTitlePackType(String titlePackType) {
            this.titlePackType = titlePackType;
        }

        public List<FixedTestSheetDetailsDataModel> getDetails() {
            return details;
        }

        public void setDetails(List<FixedTestSheetDetailsDataModel> details) {
            this.details = details;
        }
    }

    public static class FixedTestSheetDetailsDataModel {
        /**
         * These hold whole HydBean entries rather than a few of their fields, so a detail row can
         * reach each sheet's filelist.
         */
        private HydBean testsheet7;
        private HydBean testsheet28;
        private String str1;
        private String str2;
        private String str3;
        private String str4;

        public HydBean getTestsheet7() {
            return testsheet7;
        }

        public void setTestsheet7(HydBean testsheet7) {
            this.testsheet7 = testsheet7;
        }

        public HydBean getTestsheet28() {
            return testsheet28;
        }

        public void setTestsheet28(HydBean testsheet28) {
            this.testsheet28 = testsheet28;
        }

        public String getStr1() {
            return str1;
        }

        public void setStr1(String str1) {
            this.str1 = str1;
        }

        public String getStr2() {
            return str2;
        }

        public void setStr2(String str2) {
            this.str2 = str2;
        }

        public String getStr3() {
            return str3;
        }

        public void setStr3(String str3) {
            this.str3 = str3;
        }

        public String getStr4() {
            return str4;
        }

        public void setStr4(String str4) {
            this.str4 = str4;
        }
    }
}
