package jp.co.garnetia.eventbus;

/**
 * Carries no data. Subscribers react to its type alone.
 */
public class UpdateShopListOnForeground {
    // empty data
}
