/*
 * Extends the ticket-add fragment with lifecycle wiring. onCreate registers this fragment with its
 * own view-change notifier and assigns the dialog helper before the superclass's onCreate runs.
 * onCreateView stores the root view, and onViewCreated fires the notifier, which calls
 * onViewChanged to look up the scroll, serial-code, radio and image views, attach click and touch
 * handlers, and finally call afterViews. onDestroyView clears the root and every bound view.
 * builder() creates this subclass with the collected arguments attached.
 */
package jp.co.garnetia.fragment.kabu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import jp.co.garnetia.helper.DialogHelper_;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KabuTicketAddFragment_
    extends KabuTicketAddFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is made current only while init_ registers the listener, and
        // the previous one is put back afterwards. Registration therefore lands on this instance's
        // notifier without disturbing any notifier that was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the dialog helper is already assigned when the
        // superclass's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Looks views up under the stored root. Before onCreateView and after onDestroyView the
        // root is null and every lookup returns null, which is why onViewChanged checks each view
        // before attaching a listener.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass may supply its own view. Only when it returns null is the add-ticket
        // layout inflated, with attachToRoot false because the fragment manager attaches the view
        // to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(jp.co.garnetia.R.layout.fragment_kabu_ticket_add, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the root and all bound views so nothing from the destroyed hierarchy stays
        // referenced. The next onCreateView and onViewCreated pair binds them again.
        contentView_ = null;
        scrollView = null;
        kabuCouponAddMain = null;
        kabuCouponAddBody = null;
        serialCode = null;
        tvSerialCodeNg = null;
        radioTicket = null;
        radioMealTicket = null;
        ivKabuAddSerialCode = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mDialogHelper = DialogHelper_.getInstance_(getActivity(), this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after onCreateView has stored the root, so the lookups in onViewChanged find the
        // inflated views.
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static KabuTicketAddFragment_.FragmentBuilder_ builder() {
        return new KabuTicketAddFragment_.FragmentBuilder_();
    }

    @Override
    public<T >T getBean(Class<T> beanClass) {
        // Returns null for a class that was never put. A second putBean with the same class
        // replaces the earlier bean.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        scrollView = hasViews.internalFindViewById(jp.co.garnetia.R.id.scrollview);
        kabuCouponAddMain = hasViews.internalFindViewById(jp.co.garnetia.R.id.kabu_coupon_add_main);
        kabuCouponAddBody = hasViews.internalFindViewById(jp.co.garnetia.R.id.kabu_coupon_add_body);
        serialCode = hasViews.internalFindViewById(jp.co.garnetia.R.id.serial_code);
        tvSerialCodeNg = hasViews.internalFindViewById(jp.co.garnetia.R.id.tv_serial_code_ng);
        radioTicket = hasViews.internalFindViewById(jp.co.garnetia.R.id.radio_button_ticket);
        radioMealTicket = hasViews.internalFindViewById(jp.co.garnetia.R.id.radio_button_meal_ticket);
        ivKabuAddSerialCode = hasViews.internalFindViewById(jp.co.garnetia.R.id.iv_kabu_add_serial_code);
        // The QR-code image only gets a click handler and is not kept in a field.
        View view_iv_kabu_read_qr_code = hasViews.internalFindViewById(jp.co.garnetia.R.id.iv_kabu_read_qr_code);
        if (view_iv_kabu_read_qr_code!= null) {
            view_iv_kabu_read_qr_code.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    clickReadQrCode();
                }

            }
            );
        }
        if (ivKabuAddSerialCode!= null) {
            ivKabuAddSerialCode.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    clickAddSerialCode();
                }

            }
            );
        }
        if (radioTicket!= null) {
            radioTicket.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onRadioTicketClick();
                }

            }
            );
        }
        if (radioMealTicket!= null) {
            radioMealTicket.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onRadioMealTicketClick();
                }

            }
            );
        }
        if (kabuCouponAddBody!= null) {
            kabuCouponAddBody.setOnTouchListener(new View.OnTouchListener() {


                // Returning true marks every touch on the body as consumed, so the body's own
                // onTouchEvent does not run for those events.
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    onTouchCouponAddBody();
                    return true;
                }

            }
            );
        }
        // afterViews runs last, once every field is bound and every handler is attached.
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<KabuTicketAddFragment_.FragmentBuilder_, KabuTicketAddFragment>
    {


        @Override
        public KabuTicketAddFragment build() {
            // Creates this subclass rather than the base class, so the wiring above applies, and
            // hands it the arguments the builder collected.
            KabuTicketAddFragment_ fragment_ = new KabuTicketAddFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
