/*
 * Holds the Gson-bound shape of an inquiry reply: the JSON object under the key "response" becomes
 * a ReservationInfoItems, which carries the member's id and name, a result string and two arrays
 * of booking rows. Both row types inherit the shared receipt, department, condition, category and
 * waiting fields from BaseReserve, and the receive rows add a status and a name. Callers read the
 * tree top-down, through getItems and then the arrays. Any level is null when the input lacks its
 * key, so each getter's result needs a null check before use.
 */
package jp.co.garnetia.model.api;

import com.google.gson.annotations.SerializedName;

public class ExternalInquiryResponse {
    /**
     * Gson binds the JSON key "response" to this field; without the annotation it would look for a
     * key literally named Items.
     */
    @SerializedName("response")
    private ReservationInfoItems Items;

    public ReservationInfoItems getItems() {
        return Items;
    }

    public class ReservationInfoItems {
        private String member_id;
        private String member_name;
        /**
         * Both arrays stay null, not empty, when the reply omits them, so a loop over
         * getMemberReserve or getMemberReceive must guard first.
         */
        private MemberReserveItem[] member_reserve;
        private MemberReceiveItem[] member_receive;
        private String result;

        public String getResult() {return result;}
        public String getMemberId() {return member_id;}
        public String getMemberName() {return member_name;}
        public MemberReserveItem[] getMemberReserve() {return member_reserve;}
        public MemberReceiveItem[] getMemberReceive() {return member_receive;}
    }

    /**
     * Common base for both row kinds, so code that only needs receipt, department, condition,
     * category or waiting data can accept either one as a BaseReserve.
     */
    public class BaseReserve {
        private String receive_id;
        /**
         * Both status fields are primitive ints, so an absent key reads as 0 rather than null.
         */
        private int receive_status;
        private int guide_status;
        private String receipt_no;
        private String department_id;
        private String department_name;
        private String department_value;
        private String condition_id;
        private String condition_name;
        private String condition_value;
        private String receipt_time;
        /**
         * Five fixed name slots and five value slots, each a separate field, so adding a sixth
         * needs a new field plus its getter and setter.
         */
        private String category_name_1;
        private String category_name_2;
        private String category_name_3;
        private String category_name_4;
        private String category_name_5;
        private String category_value_1;
        private String category_value_2;
        private String category_value_3;
        private String category_value_4;
        private String category_value_5;
        /**
         * Starts at -1 instead of the int default 0, so a reader comparing against -1 can tell a
         * never-set count from a real zero.
         */
        int waiting_number = -1;
        int waiting_time = -1;
        String reserving_date;

        public String getReceiveId() {return receive_id;}
        /**
         * Writes receive_id despite the differing method name; it is the only setter for that
         * field.
         */
        public void setReceivedId(String receivedId) {this.receive_id = receivedId;}

        public int getReceiveStatus() {return receive_status;}
        public void setReceiveStatus(int receiveStatus) {this.receive_status = receiveStatus;}

        public int getGuideStatus() {return guide_status;}
        public void setGuideStatus(int guideStatus) {this.guide_status = guideStatus;}

        public String getReceiptNo() {return receipt_no;}
        public void setReceiptNo(String receiptNo) {this.receipt_no = receiptNo;}

        public String getDepartmentId() {return department_id;}
        public void setDepartmentId(String departmentId) {this.department_id = departmentId;}

        public String getDepartmentName() {return department_name;}
        public void setDepartmentName(String departmentName) {this.department_name = departmentName;}

        public String getDepartmentValue() {return department_value;}
        public void setDepartmentValue(String departmentValue) {this.department_value = departmentValue;}

        public String getConditionId() {return condition_id;}
        public void setConditionId(String conditionId) {this.condition_id = conditionId;}

        public String getConditionName() {return condition_name;}
        public void setConditionName(String conditionName) {this.condition_name = conditionName;}

        public String getConditionValue() {return condition_value;}
        public void setConditionValue(String conditionValue) {this.condition_value = conditionValue;}

        public String getReceiptTime() {return receipt_time;}
        public void setReceiptTime(String receiptTime) {this.receipt_time = receiptTime;}

        public String getCategoryName1() {return category_name_1;}
        public void setCategoryName1(String categoryName1) {this.category_name_1 = categoryName1;}

        public String getCategoryName2() {return category_name_2;}
        public void setCategoryName2(String categoryName2) {this.category_name_2 = categoryName2;}

        public String getCategoryName3() {return category_name_3;}
        public void setCategoryName3(String categoryName3) {this.category_name_3 = categoryName3;}

        public String getCategoryName4() {return category_name_4;}
        public void setCategoryName4(String categoryName4) {this.category_name_4 = categoryName4;}

        public String getCategoryName5() {return category_name_5;}
        public void setCategoryName5(String categoryName5) {this.category_name_5 = categoryName5;}

        public String getCategoryValue1() {return category_value_1;}
        public void setCategoryValue1(String categoryValue1) {this.category_value_1 = categoryValue1;}

        public String getCategoryValue2() {return category_value_2;}
        public void setCategoryValue2(String categoryValue2) {this.category_value_2 = categoryValue2;}

        public String getCategoryValue3() {return category_value_3;}
        public void setCategoryValue3(String categoryValue3) {this.category_value_3 = categoryValue3;}

        public String getCategoryValue4() {return category_value_4;}
        public void setCategoryValue4(String categoryValue4) {this.category_value_4 = categoryValue4;}

        public String getCategoryValue5() {return category_value_5;}
        public void setCategoryValue5(String categoryValue5) {this.category_value_5 = categoryValue5;}
        /**
         * These accessors keep the snake_case names of their fields, unlike the camelCase ones
         * above, so callers must spell getWaiting_number, getWaiting_time and getReserving_date
         * exactly.
         */
        public int getWaiting_number() {return waiting_number;}
        public void setWaiting_number(int waiting_number) {this.waiting_number = waiting_number;}
        public int getWaiting_time() {return waiting_time;}
        public void setWaiting_time(int waiting_time) {this.waiting_time = waiting_time;}
        public void setReserving_date(String reserving_date){this.reserving_date = reserving_date;}
        public String getReserving_date(){return reserving_date;}
    }
    /**
     * Adds nothing to BaseReserve; it exists as a separate type for the member_reserve array.
     */
    public class MemberReserveItem extends BaseReserve {
    }
    public class MemberReceiveItem extends BaseReserve {
        /**
         * status has a getter but no setter, so only Gson binding fills it; it is separate from
         * the inherited receive_status and guide_status.
         */
        private int status;
        private String name;

        public int getStatus() {return status;}

        public String getName() {return name;}
        public void setName(String name) {this.name = name;}
    }
}
