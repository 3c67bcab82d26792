package jp.co.garnetia.model.api;

/**
 * The answer of v1/shop/category; callers read only its status.
 */
public class ShopCategoryResponse extends KuraApiResponse {
}
