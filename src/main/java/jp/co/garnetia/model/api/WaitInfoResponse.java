/*
 * Maps the wait-info reply. Gson reads the top-level "response" object into WaitInfoItems. That
 * object carries the result text, department condition, shop id and name, and a nested
 * Waiting_infos. Waiting_infos in turn wraps one Waiting_info holding the queue number and the
 * wait time.
 */
package jp.co.garnetia.model.api;

import com.google.gson.annotations.SerializedName;

public class WaitInfoResponse {

    /**
     * Gson takes this field from the JSON key "response"; without the annotation it would look for
     * a key named "Items".
     */
    @SerializedName("response")
    private WaitInfoItems Items;

    public WaitInfoItems getItems() {
        return Items;
    }


    /**
     * Non-static inner class, unlike the static Waiting_infos and Waiting_info below.
     */
    public class WaitInfoItems{
        private String result;

        public String getResult() {
            return result;
        }

        private Waiting_infos waiting_infos;

        private String department_condition;

        public String getDepartment_condition() {
            return department_condition;
        }

        private int shop_id;

        public int getShopId() {
            return shop_id;
        }

        private String shop_name;

        public String getShoepName() {
            return shop_name;
        }

        public Waiting_infos getWaitingInfos() {
            return waiting_infos;
        }

    }

    public static class Waiting_infos {

        public Waiting_info getWaitingInfo() {
            return waiting_info;
        }

        private Waiting_info waiting_info;

        public static class Waiting_info {
            int waiting_number ;

            int waiting_time ;

            public int getWaiting_number() {
                return waiting_number;
            }

            public int getWaiting_time() {
                return waiting_time;
            }

            /**
             * Starts both values at -1 so a missing number or time can be told apart from a real
             * 0. When Gson uses this no-arg constructor and the key is absent, the -1 stays in
             * place.
             */
            public Waiting_info() {
                super();
                waiting_number = -1;
                waiting_time = -1;
            }



        }

    }
}
