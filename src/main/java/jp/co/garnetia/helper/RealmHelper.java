/*
 * Stores and reads Shop records in a local Realm database. saveShops writes a batch in one
 * transaction, using a configuration that drops the database when its schema needs migration. The
 * readers open the default instance and return detached copies, so results stay usable after the
 * instance closes. Every method catches and logs its exceptions, so callers get null, an empty
 * list or an empty string instead of an error. dbDelete removes the database for the same
 * configuration that saveShops uses.
 */
package jp.co.garnetia.helper;

import android.content.Context;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import jp.co.garnetia.data.KuraPreference;
import jp.co.garnetia.di.SharedPrefsProvider;
import jp.co.garnetia.model.api.Shop;
import jp.co.garnetia.util.LogUtil;

public class RealmHelper {

    /**
     * Preference store shared by all instances and read once when the class loads; saveShops
     * records the sync time in it.
     */
    static KuraPreference kuraPrefs = SharedPrefsProvider.kuraPreference;

    Context mContext;

    /**
     * 店舗情報登録処理
     *
     * @param shopList 更新用店舗情報
     */
    public void saveShops(RealmList<Shop> shopList, String targetDatetime) {
        RealmConfiguration realmConfig = new RealmConfiguration.Builder().
                deleteRealmIfMigrationNeeded().
                build();

        try (Realm realmInst = Realm.getInstance(realmConfig)) {
            // A null or empty list opens no transaction and leaves the stored target datetime
            // unchanged.
            if (shopList != null && shopList.size() > 0) {
                realmInst.beginTransaction();
                for (Shop shop : shopList) {
                    // Kbn 3 marks a shop for removal: the stored record with the same id is
                    // deleted, and nothing happens if there is none. Every other shop, including
                    // one with a null Kbn, is inserted or overwritten by its primary key.
                    if (shop.getKbn() != null && shop.getKbn() == 3) {
                        Shop existingShop = realmInst.where(Shop.class).equalTo("id", shop.getId())
                                .findFirst();
                        if (existingShop != null) {
                            existingShop.deleteFromRealm();
                        }
                    } else {
                        realmInst.copyToRealmOrUpdate(shop);
                    }
                }
                realmInst.commitTransaction();
                // The datetime is saved only after the commit succeeds; an exception before this
                // point skips it and is only logged.
                kuraPrefs.setTargetDatetime(targetDatetime);
            }
        } catch (Exception e) {
            LogUtil.e("saveShops error : " + e);
        }
    }

    /**
     * 店舗情報取得処理
     *
     * @param shopId 店舗ID
     * @return 店舗情報
     */
    public Shop getShop(int shopId) {
        Shop shop = null;

        try (Realm realmInst = Realm.getDefaultInstance()) {
            Shop result = realmInst.where(Shop.class).equalTo("id", shopId).findFirst();
            if (result != null) {
                // copyFromRealm detaches the object so it can still be read after the try block
                // closes the Realm instance.
                shop = realmInst.copyFromRealm(result);
            }
        } catch (Exception e) {
            LogUtil.e("getShop error : " + e);
        }

        return shop;
    }

    /**
     * 全店舗情報取得処理
     */
    public List<Shop> getAllShop() {
        List<Shop> shopList = new ArrayList<>();

        try (Realm realmInst = Realm.getDefaultInstance()) {
            RealmResults<Shop> results = realmInst.where(Shop.class).findAll();
            shopList = realmInst.copyFromRealm(results);
        } catch (Exception e) {
            LogUtil.e("getAllShop error : " + e);
        }

        return shopList;
    }

    /**
     * 店舗情報取得処理（店舗名検索）
     *
     * @param searchText 検索文字列（店名）
     */
    public List<Shop> searchShopNames(String searchText) {
        List<Shop> shopList = new ArrayList<>();

        try (Realm realmInst = Realm.getDefaultInstance()) {
            // contains matches the text anywhere in the name, so "ab" matches a shop named "xaby".
            RealmResults<Shop> result =
                    realmInst.where(Shop.class).contains("name", searchText).findAll();
            shopList = realmInst.copyFromRealm(result);
        } catch (Exception e) {
            LogUtil.e("searchShopNames error : " + e);
        }

        return shopList;
    }

    /**
     * 店舗名取得処理
     *
     * @param shopId 店舗ID
     * @return 店舗名
     */
    public String getShopName(int shopId) {
        Shop shop = null;

        try (Realm realmInst = Realm.getDefaultInstance()) {
            Shop result = realmInst.where(Shop.class).equalTo("id", shopId).findFirst();
            if (result != null) {
                shop = realmInst.copyFromRealm(result);
            }
        } catch (Exception e) {
            LogUtil.e("getShopName error : " + e);
        }

        // Returns "" when no shop has the id or the query failed.
        return shop != null ? shop.getName() : "";
    }

    /**
     * RealmDB削除処理
     */
    public void dbDelete() {
        RealmConfiguration realmConfig = new RealmConfiguration.Builder().
                deleteRealmIfMigrationNeeded().
                build();
        try {
            // Realm will not delete a file that still has open instances; that failure is only
            // logged.
            Realm.deleteRealm(realmConfig);
        } catch (Exception e) {
            LogUtil.e("dbDelete error : " + e);
        }
    }

}
