package jp.co.garnetia.model.api;

/**
 * The answer of v2/customer/create and of the member change; callers read only its status.
 */
public class CreateKuraResponse extends KuraApiResponse {
}
