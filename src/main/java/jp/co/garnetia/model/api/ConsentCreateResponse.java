package jp.co.garnetia.model.api;

/**
 * The answer of v1/customer/consent/create; callers read only its status.
 */
public class ConsentCreateResponse extends KuraApiResponse {
}
