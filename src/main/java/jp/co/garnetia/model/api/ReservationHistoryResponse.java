/*
 * A history page as a list of Reservation entries. Each entry holds two ids, the shop, a name, a
 * registration number, the receipt time, the party size and a status, named as the JSON keys.
 * Every field has a getter and a setter.
 */
package jp.co.garnetia.model.api;

import java.util.List;

/**
 * v1/reservation/history: one page of past reservations.
 */
public class ReservationHistoryResponse extends KuraApiResponse {
    /**
     * Null when the key is absent; the getter hands out this list itself.
     */
    private List<Reservation> reservations;

    public List<Reservation> getReservations() {
        return reservations;
    }

    /**
     * An inner, non-static class, so every Reservation is tied to an enclosing
     * ReservationHistoryResponse, and creating one in code needs that outer instance, as in
     * response.new Reservation().
     */
    public class Reservation {
        /**
         * id and reservation_id are separate values; nothing here relates one to the other.
         */
        private int id;
        private int reservation_id;
        private int shop_id;
        private String name;
        private int regist_no;
        /**
         * Kept as the string received; nothing here parses it.
         */
        private String receipt_datetime;
        /**
         * Like the other int fields, this reads as 0 when its key is missing.
         */
        private int number_of_persons;
        private int reservation_status;

        public int getId() {
            return id;
        }

        /**
         * The setters let callers change entries after parsing.
         */
        public void setId(int id) {
            this.id = id;
        }

        public int getReservation_id() {
            return reservation_id;
        }

        public void setReservation_id(int reservation_id) {
            this.reservation_id = reservation_id;
        }

        public int getShop_id() {
            return shop_id;
        }

        public void setShop_id(int shop_id) {
            this.shop_id = shop_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getRegist_no() {
            return regist_no;
        }

        public void setRegist_no(int regist_no) {
            this.regist_no = regist_no;
        }

        public String getReceipt_datetime() {
            return receipt_datetime;
        }

        public void setReceipt_datetime(String receipt_datetime) {
            this.receipt_datetime = receipt_datetime;
        }

        public int getNumber_of_persons() {
            return number_of_persons;
        }

        public void setNumber_of_persons(int number_of_persons) {
            this.number_of_persons = number_of_persons;
        }

        public int getReservation_status() {
            return reservation_status;
        }

        public void setReservation_status(int reservation_status) {
            this.reservation_status = reservation_status;
        }
    }
}
