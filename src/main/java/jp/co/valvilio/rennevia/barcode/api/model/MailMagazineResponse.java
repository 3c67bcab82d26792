package jp.co.valvilio.rennevia.barcode.api.model;

/**
 * The barcode API's reply to a newsletter sign-up; only its arrival is used, none of its fields.
 */
public class MailMagazineResponse {
}
