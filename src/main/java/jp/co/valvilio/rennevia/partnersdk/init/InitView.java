package jp.co.valvilio.rennevia.partnersdk.init;

/**
 * The view driven by {@link InitPresenter}.
 */
interface InitView {
}
