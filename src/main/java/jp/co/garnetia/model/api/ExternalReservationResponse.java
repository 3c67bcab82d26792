/*
 * Models a reservation reply as a two-level tree: the outer object, a subtype of KuraApiResponse,
 * holds one Response, which holds a result string and one Reserve row. Reserve carries the member,
 * the shop, five category name and value slots, entry and receipt data, plus a waiting number, a
 * waiting time and a reserving date. Every level has a plain getter and setter, so code can either
 * bind the tree from input or build it by hand, creating each inner object through its enclosing
 * instance.
 */
package jp.co.garnetia.model.api;

public class ExternalReservationResponse extends KuraApiResponse {
    /**
     * Null until set or bound, and getResponse returns it as is, so callers check it before
     * reading getResult or getReserve.
     */
    private Response response;
    public Response getResponse() {
        return response;
    }
    public void setResponse(Response response) {
        this.response = response;
    }

    /**
     * Response and Reserve are non-static inner classes, so building one in code needs an
     * enclosing instance, for example outer.new Response() and then response.new Reserve().
     */
    public class Response {
        private String result;
        private Reserve reserve;
        public String getResult() {
            return result;
        }
        public void setResult(String result) {
            this.result = result;
        }
        public Response.Reserve getReserve() {
            return reserve;
        }
        public void setReserve(Response.Reserve reserve) {
            this.reserve = reserve;
        }

        public class Reserve {
            /**
             * member_id, reserve_id and receipt_no are ints here, while the inquiry model keeps
             * its ids and receipt number as strings, so values passed between the two need
             * converting.
             */
            private int member_id;
            private String member_name;
            private int reserve_id;
            /**
             * shop_id stays a String, so leading zeros or non-numeric ids pass through unchanged.
             */
            private String shop_id;
            private String shop_name;
            private String category_name_1;
            private String category_value_1;
            private String category_name_2;
            private String category_value_2;
            private String category_name_3;
            private String category_value_3;
            private String category_name_4;
            private String category_value_4;
            private String category_name_5;
            private String category_value_5;

            /**
             * Free-form strings; nothing here imposes a format on entry_type or receipt_date.
             */
            private String entry_type;
            private String receipt_date;
            private int receipt_no;
            /**
             * Both start at -1 instead of the int default 0, which lets a reader tell a never-set
             * wait from a real zero; the values are only stored here, and nothing in this class
             * computes them.
             */
            private int waiting_number = -1;
            private int waiting_time = -1;
            private String reserving_date;
            /**
             * The accessors keep the snake_case field names, so callers spell them that way,
             * unlike the camelCase getters in the inquiry model.
             */
            public void setMember_id(int member_id){this.member_id = member_id;}
            public int getMember_id(){return member_id;}
            public void setMember_name(String member_name){this.member_name = member_name;}
            public String getMember_name(){return member_name;}
            public void setReserve_id(int reserve_id){this.reserve_id = reserve_id;}
            public int getReserve_id(){return reserve_id;}
            public void setShop_id(String shop_id){this.shop_id = shop_id;}
            public String getShop_id(){return shop_id;}
            public void setShop_name(String shop_name){this.shop_name = shop_name;}
            public String getShop_name(){return shop_name;}
            public void setCategory_name_1(String category_name_1){this.category_name_1 = category_name_1;}
            public String getCategory_name_1(){return category_name_1;}
            public void setCategory_value_1(String category_value_1){this.category_value_1 = category_value_1;}
            public String getCategory_value_1(){return category_value_1;}
            public void setCategory_name_2(String category_name_2){this.category_name_2 = category_name_2;}
            public String getCategory_name_2(){return category_name_2;}
            public void setCategory_value_2(String category_value_2){this.category_value_2 = category_value_2;}
            public String getCategory_value_2(){return category_value_2;}
            public void setCategory_name_3(String category_name_3){this.category_name_3 = category_name_3;}
            public String getCategory_name_3(){return category_name_3;}
            public void setCategory_value_3(String category_value_3){this.category_value_3 = category_value_3;}
            public String getCategory_value_3(){return category_value_3;}
            public void setCategory_name_4(String category_name_4){this.category_name_4 = category_name_4;}
            public String getCategory_name_4(){return category_name_4;}
            public void setCategory_value_4(String category_value_4){this.category_value_4 = category_value_4;}
            public String getCategory_value_4(){return category_value_4;}
            public void setCategory_name_5(String category_name_5){this.category_name_5 = category_name_5;}
            public String getCategory_name_5(){return category_name_5;}
            public void setCategory_value_5(String category_value_5){this.category_value_5 = category_value_5;}
            public String getCategory_value_5(){return category_value_5;}
            public void setEntry_type(String entry_type){this.entry_type = entry_type;}
            public String getEntry_type(){return entry_type;}
            public void setReceipt_date(String receipt_date){this.receipt_date = receipt_date;}
            public String getReceipt_date(){return receipt_date;}
            public void setReceipt_no(int receipt_no){this.receipt_no = receipt_no;}
            public int getReceipt_no(){return receipt_no;}
            public void setWaiting_number(int waiting_number){this.waiting_number = waiting_number;}
            public int getWaiting_number() {return waiting_number;}
            public void setWaiting_time(int waiting_time){this.waiting_time = waiting_time;}
            public int getWaiting_time(){return waiting_time;}
            public void setReserving_date(String reserving_date){this.reserving_date = reserving_date;}
            public String getReserving_date(){return reserving_date;}
        }
    }
}
