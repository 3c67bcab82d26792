/*
 * Mirrors the configuration JSON as a tree of read-only holders. At the top are configs and
 * shopConfigs, and below them sit nested classes for each modal, dialog, banner or map setting. No
 * class has setters or logic, so values arrive only through deserialization by field name. Callers
 * read them through the getters and must check each level for null.
 */
package jp.co.garnetia.model.api;

import java.util.List;

/**
 * kuraapp_manual_setting/appConfig.json of the static config server: the home modal, banners,
 * alert modals, holidays and the map settings of shops. The keys are the field names.
 */
public class AppInformationResponse {
    /**
     * Null when the JSON has no configs key; each nested object below may be null in the same way.
     */
    private Configs configs;
    private ShopConfigs shopConfigs;

    public Configs getConfigs() {
        return configs;
    }

    public ShopConfigs getShopConfigs() {
        return shopConfigs;
    }

    /**
     * Every setting here except DeliveryOrderModal carries its own isPublished value, so callers
     * decide item by item whether to show it.
     */
    public static class Configs {
        private HomeModal homeModal;
        private EmailRegistrationPromptModal emailRegistrationPromptModal;
        private KabuTicketAlertModal kabuTicketAlertModal;
        private KabuTicketNotLoginAlertModal kabuTicketNotLoginAlertModal;
        /**
         * Reuses the not-logged-in modal type for a second key, so both alerts have the same
         * title, text and isPublished fields.
         */
        private KabuTicketNotLoginAlertModal kabuTicketNotLoginAlertModalExternalRoute;
        /**
         * The reservation and takeout dialogs share ViewAlertDialog and differ only by their key.
         */
        private ViewAlertDialog reservationViewAlertDialog;
        private ViewAlertDialog takeoutOrderViewAlertDialog;
        /**
         * Holidays are kept as the raw strings received; nothing here parses them.
         */
        private List<String> holidaysList;
        /**
         * A single homeBanner and a homeBannerList are read separately, and either may be null.
         */
        private HomeBanner homeBanner;
        private List<HomeBanner> homeBannerList;
        private DeliveryOrderModal deliveryOrderModal;

        public HomeModal getHomeModal() {
            return homeModal;
        }

        public EmailRegistrationPromptModal getEmailRegistrationPromptModal() {
            return emailRegistrationPromptModal;
        }

        public KabuTicketAlertModal getKabuTicketAlertModal() {
            return kabuTicketAlertModal;
        }

        public KabuTicketNotLoginAlertModal getKabuTicketNotLoginAlertModal() {
            return kabuTicketNotLoginAlertModal;
        }

        public KabuTicketNotLoginAlertModal getKabuTicketNotLoginAlertModalExternalRoute() {
            return kabuTicketNotLoginAlertModalExternalRoute;
        }

        public ViewAlertDialog getReservationViewAlertDialog() {
            return reservationViewAlertDialog;
        }

        public ViewAlertDialog getTakeoutOrderViewAlertDialog() {
            return takeoutOrderViewAlertDialog;
        }

        public List<String> getHolidaysList() {
            return holidaysList;
        }

        public HomeBanner getHomeBanner() {
            return homeBanner;
        }

        public List<HomeBanner> getHomeBannerList() {
            return homeBannerList;
        }

        public DeliveryOrderModal getDeliveryOrderModal() {
            return deliveryOrderModal;
        }
    }

    public static class HomeModal {
        private String title;
        /**
         * Each image comes wrapped in an object with an imageUrl key, hence the ImageUrl holder
         * instead of a list of strings.
         */
        private List<ImageUrl> imageUrlList;
        /**
         * Boxed, so it is null rather than 0 when the key is absent; the number itself is not
         * checked here.
         */
        private Integer isPublished;

        public String getTitle() {
            return title;
        }

        public List<ImageUrl> getImageUrlList() {
            return imageUrlList;
        }

        public Integer getIsPublished() {
            return isPublished;
        }
    }

    public static class ImageUrl {
        private String imageUrl;

        public String getImageUrl() {
            return imageUrl;
        }
    }

    public static class EmailRegistrationPromptModal {
        private String text;
        private Integer isPublished;

        public String getText() {
            return text;
        }

        public Integer getIsPublished() {
            return isPublished;
        }
    }

    public static class KabuTicketAlertModal {
        private String title;
        private String text;
        private String imageUrl;
        private String imageHookUrl;
        private Integer isPublished;

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getImageHookUrl() {
            return imageHookUrl;
        }

        public Integer getIsPublished() {
            return isPublished;
        }
    }

    public static class KabuTicketNotLoginAlertModal {
        private String title;
        private String text;
        private Integer isPublished;

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }

        public Integer getIsPublished() {
            return isPublished;
        }
    }

    public static class ViewAlertDialog {
        private String title;
        private String text;
        private String bannerUrl;
        private String bannerHookUrl;
        private Integer isPublished;

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }

        public String getBannerUrl() {
            return bannerUrl;
        }

        public String getBannerHookUrl() {
            return bannerHookUrl;
        }

        public Integer getIsPublished() {
            return isPublished;
        }
    }

    public static class HomeBanner {
        private String bannerUrl;
        private String bannerHookUrl;
        /**
         * transitionType is a plain number that this class does not interpret.
         */
        private Integer transitionType;
        private Integer isPublished;

        public String getBannerUrl() {
            return bannerUrl;
        }

        public String getBannerHookUrl() {
            return bannerHookUrl;
        }

        public Integer getTransitionType() {
            return transitionType;
        }

        public Integer getIsPublished() {
            return isPublished;
        }
    }

    public static class DeliveryOrderModal {
        private String text;

        public String getText() {
            return text;
        }
    }

    /**
     * Map settings keyed by shop id: a zoom per shop and pairs of shops that share a location.
     */
    public static class ShopConfigs {
        /**
         * The nested types zoomLevel and sameLocation have the same names as these fields, so type
         * and field share a name here.
         */
        private List<zoomLevel> zoomLevel;
        private List<sameLocation> sameLocation;

        public List<zoomLevel> getZoomLevel() {
            return zoomLevel;
        }

        public List<sameLocation> getSameLocation() {
            return sameLocation;
        }
    }

    public static class zoomLevel {
        /**
         * Primitive fields, so a missing shopId reads as 0 and a missing androidZoom as 0.0.
         */
        private int shopId;
        private float androidZoom;

        public int getShopId() {
            return shopId;
        }

        public float getAndroidZoom() {
            return androidZoom;
        }
    }

    public static class sameLocation {
        /**
         * Two shop ids for one shared location; each reads as 0 when its key is missing.
         */
        private int topShopId;
        private int bottomShopId;

        public int getTopShopId() {
            return topShopId;
        }

        public int getBottomShopId() {
            return bottomShopId;
        }
    }
}
