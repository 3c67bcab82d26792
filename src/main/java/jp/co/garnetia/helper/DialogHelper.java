/*
 * Builds and shows alert and loading dialogs as fragments on the activity held in the
 * package-visible activity field; most methods check that field first and return without effect
 * while it is null. Alerts take two steps: a buildAlertDialog variant stores a new
 * AlertDialogFragment in mAlertDialogFragment, setOnClickListener attaches to that stored
 * fragment, and showAlertDialog adds it to a fragment manager under a tag. Calling
 * setOnClickListener or showAlertDialog before any build does nothing. The show and hide methods
 * for loading dialogs work on the fragment kept in mLoadingDialogFragment, while the two query
 * methods look it up by its fixed tag instead. Exceptions from these fragment operations are
 * caught rather than passed on.
 */
package jp.co.garnetia.helper;

import android.app.Dialog;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.co.garnetia.R;
import jp.co.garnetia.fragment.AlertDialogFragment;
import jp.co.garnetia.fragment.LoadingDialogFragment;
import jp.co.garnetia.util.MessageUtil;

import org.json.JSONObject;

public class DialogHelper {

    /**
     * Set from outside this class, in this package by DialogHelper_; while it is null the query
     * methods report false.
     */
    AppCompatActivity activity;

    /**
     * The alert built most recently; each build replaces it and nothing clears it, so a later show
     * without a new build reuses the same instance.
     */
    private AlertDialogFragment mAlertDialogFragment;

    /**
     * The loading fragment from the latest show call on this instance; it is dismissed before a
     * new one replaces it and by hideLoadingDialog, but it is never set back to null.
     */
    private LoadingDialogFragment mLoadingDialogFragment;

    // --------------------------
    // Alert
    // --------------------------

    public void buildAlertDialog(String message) {
        if (activity == null) {
            return;
        }
        // With only a message, the title and the neutral and negative labels are null, and the
        // positive label is the dialog_default_ok string read through the activity.
        buildAlertDialogFragment(null, message, activity.getString(R.string.dialog_default_ok), null, null);
    }

    public void buildAlertDialog(String title, String message) {
        if (activity == null) {
            return;
        }
        buildAlertDialogFragment(title, message, activity.getString(R.string.dialog_default_ok), null, null);
    }

    /**
     * Passes all five values through unchanged; unlike the shorter overloads it reads no string
     * from activity, so it has no null check.
     */
    public void buildAlertDialog(String title, String message, String positiveButton, String neutralButton, String negativeButton) {
        buildAlertDialogFragment(title, message, positiveButton, neutralButton, negativeButton);
    }


    public void buildAlertDialogFromId(String id) {
        if (activity == null) {
            return;
        }
        // The id is looked up with the source argument "file" first and then "assets". The first
        // non-null JSON object wins, and its title, message, positive, neutral and negative keys
        // fill the dialog.
        JSONObject object = MessageUtil.getMessageObject(activity, id, "file");
        if (object != null) {
            buildAlertDialogFragment(optString(object,"title"), optString(object,"message"), optString(object,"positive"), optString(object,"neutral"), optString(object,"negative"));
            return;
        }
        object = MessageUtil.getMessageObject(activity, id, "assets");
        if (object != null) {
            buildAlertDialogFragment(optString(object,"title"), optString(object,"message"), optString(object,"positive"), optString(object,"neutral"), optString(object,"negative"));
            return;
        }
        // When neither source yields an object, the id itself becomes the message text with the
        // default OK button, so an unknown id still produces a dialog.
        buildAlertDialogFragment(null, id, activity.getString(R.string.dialog_default_ok), null, null);
    }


    /**
     * Same lookup order and fallback as buildAlertDialogFromId, but every path builds through
     * buildAlertDialogFragmentNotCancelable.
     */
    public void buildAlertDialogFromIdNotCancelable(String id) {
        if (activity == null) {
            return;
        }
        JSONObject object = MessageUtil.getMessageObject(activity, id, "file");
        if (object != null) {
            buildAlertDialogFragmentNotCancelable(optString(object,"title"), optString(object,"message"), optString(object,"positive"), optString(object,"neutral"), optString(object,"negative"));
            return;
        }
        object = MessageUtil.getMessageObject(activity, id, "assets");
        if (object != null) {
            buildAlertDialogFragmentNotCancelable(optString(object,"title"), optString(object,"message"), optString(object,"positive"), optString(object,"neutral"), optString(object,"negative"));
            return;
        }
        buildAlertDialogFragmentNotCancelable(null, id, activity.getString(R.string.dialog_default_ok), null, null);
    }

    /**
     * ダイアログを受け取る場合のハンドラを登録する
     *
     * @param listener アラートダイアログのコールバック
     */
    public void setOnClickListener(AlertDialogFragment.OnAlertDialogClickListener listener) {
        // Only the currently stored alert receives the listener, so call this after a build; a
        // later build creates a new fragment that does not have it.
        if (mAlertDialogFragment != null) {
            mAlertDialogFragment.setOnClickListener(listener);
        }
    }

    private String optString(JSONObject object, String name) {
        // isNull is true both for a missing key and for an explicit JSON null, so either comes
        // back as Java null rather than as text. Other values go through optString, which turns
        // them into strings: {"title":5} gives "5".
        if (object.isNull(name)) {
            return null;
        }
        return object.optString(name, null);
    }

    /**
     * @param targetFragment ハンドルしたいFragment
     */
    public void showAlertDialog(Fragment targetFragment) {
        // Uses the fixed tag "AlertDialogFragment", request code 0 and the activity's fragment
        // manager.
        showAlertDialogFragment(targetFragment, 0, "AlertDialogFragment", false);
    }

    public void showAlertDialog(Fragment targetFragment, String tag) {
        showAlertDialogFragment(targetFragment, 0, tag, false);
    }

    /**
     * With isParentFragmentManager true and a non-null target, the alert is added to the target's
     * parent fragment manager instead of the activity's, which also changes where the tag check
     * looks.
     */
    public void showAlertDialog(Fragment targetFragment, String tag, boolean isParentFragmentManager) {
        showAlertDialogFragment(targetFragment, 0, tag, isParentFragmentManager);
    }

    /**
     * @param targetFragment ハンドルしたいFragment
     * @param requestCode    リクエストコード
     */
    public void showAlertDialog(Fragment targetFragment, int requestCode, String tag) {
        showAlertDialogFragment(targetFragment, requestCode, tag, false);
    }


    private void buildAlertDialogFragment(String title, String message, String positiveButton, String neutralButton, String negativeButton) {
        // Positions two, four, six, eight and ten are always null and the last argument is false;
        // only the title, the message and the three labels vary.
        mAlertDialogFragment = new AlertDialogFragment(title, null, message, null, positiveButton, null, neutralButton, null, negativeButton, null, false);
    }

    private void buildAlertDialogFragmentNotCancelable(String title, String message, String positiveButton, String neutralButton, String negativeButton) {
        mAlertDialogFragment = new AlertDialogFragment(title, null, message, null, positiveButton, null, neutralButton, null, negativeButton, null, false);
    }

    private void showAlertDialogFragment(Fragment targetFragment, int requestCode, String tag, boolean isParentFragmentManager) {
        if (activity == null) {
            return;
        }
        if (mAlertDialogFragment != null) {
            try {
                // 生成したAlertDialogをactivityに貼り付ける
                FragmentManager fm = activity.getSupportFragmentManager();
                // 親のフラグメントマネージャーを使うようにする
                if (isParentFragmentManager && targetFragment != null) {
                    fm = targetFragment.getParentFragmentManager();
                }
                // If a fragment already sits under this tag in the chosen manager, nothing is
                // added and the call returns silently, so repeated shows with one tag give at most
                // one alert until the first is removed.
                if (fm.findFragmentByTag(tag) == null) {
                    // The target and request code are set only on the path that actually adds the
                    // fragment.
                    mAlertDialogFragment.setTargetFragment(targetFragment, requestCode);
                    FragmentTransaction transaction = fm.beginTransaction();
                    transaction.add(mAlertDialogFragment, tag);
                    // commitAllowingStateLoss lets the add go through even after the activity has
                    // saved its state, where commit would throw, at the cost of the add not being
                    // kept in that saved state.
                    transaction.commitAllowingStateLoss();
                }
            } catch (Exception ex) {
                // ignore exception
            }
        }
    }

    // --------------------------
    // Loading
    // --------------------------

    /**
     * ローディングを表示する
     *
     * @param targetFragment      ターゲットのFragment
     * @param isCancelableEnabled キャンセル可能化
     */
    public void showLoadingDialog(Fragment targetFragment, boolean isCancelableEnabled) {
        // Unlike the alerts, there is no tag check. Each call dismisses the previous one from this
        // helper and adds another LoadingDialogFragment under the same tag.
        if (activity == null) {
            return;
        }
        try {
            dismissLoadingDialogFragment();
            // isCancelableEnabled goes straight to the fragment's constructor, and the target gets
            // request code 0.
            mLoadingDialogFragment = new LoadingDialogFragment(isCancelableEnabled);
            mLoadingDialogFragment.setTargetFragment(targetFragment, 0);

            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(mLoadingDialogFragment, "LoadingDialogFragment");
            transaction.commitAllowingStateLoss();
        } catch (Exception ex) {
            // ignore exception
        }
    }


    /**
     * ターゲットFragmentなしでローディングを表示する
     */
    public void showLoadingDialog() {
        if (activity == null) {
            return;
        }
        try {
            dismissLoadingDialogFragment();
            // This variant always passes false to the constructor and sets no target fragment.
            mLoadingDialogFragment = new LoadingDialogFragment(false);
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(mLoadingDialogFragment, "LoadingDialogFragment");
            transaction.commitAllowingStateLoss();
        } catch (Exception ex) {
            // ignore exception
        }
    }

    private void dismissLoadingDialogFragment() {
        if (mLoadingDialogFragment != null) {
            try {
                // A dismissal exception is caught here, so it never reaches the caller's try
                // block, and the new fragment is still created.
                mLoadingDialogFragment.dismissAllowingStateLoss();
            } catch (Exception e) {
                // ignore exception
            }
        }
    }

    public boolean isShowingLoadingDialog() {
        if (activity == null) {
            return false;
        }
        try {
            FragmentManager fm = activity.getSupportFragmentManager();
            // The lookup goes by tag in the activity's manager, so it also finds a loading
            // fragment added by another DialogHelper instance.
            Fragment prev = fm.findFragmentByTag("LoadingDialogFragment");
            if (prev == null) {
                return false;
            }

            // A fragment under the tag that is not a LoadingDialogFragment falls through to false;
            // a LoadingDialogFragment counts only if its dialog exists and is currently showing.
            if (prev instanceof LoadingDialogFragment) {
                Dialog dialog = ((LoadingDialogFragment)prev).getDialog();
                return dialog != null && dialog.isShowing();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * ローディングダイアログの存在を取得
     * 表示されていようが、されていなかろうが関係なく、存在すればtrueを返す
     */
    public boolean hasLoadingDialog() {
        if (activity == null) {
            return false;
        }
        try {
            FragmentManager fm = activity.getSupportFragmentManager();
            Fragment prev = fm.findFragmentByTag("LoadingDialogFragment");
            if (prev == null) {
                return false;
            }

            if (prev instanceof LoadingDialogFragment) {
                Dialog dialog = ((LoadingDialogFragment)prev).getDialog();
                // A found fragment whose getDialog is still null counts as absent, and an
                // exception during the lookup is printed and yields false.
                return dialog != null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * ローディングを非表示にする
     */
    public void hideLoadingDialog() {
        if (activity == null) {
            return;
        }
        if (!activity.isDestroyed() || !activity.isFinishing() ) {
            // Dismisses only the fragment created by the last showLoadingDialog call on this
            // helper instance. Ones added by other helpers stay.
            if (mLoadingDialogFragment != null) {
                try {
                    // Only IllegalStateException is caught here, so other exceptions from the
                    // dismissal reach the caller. Because the field keeps its value, a second hide
                    // calls dismissAllowingStateLoss on the same fragment again.
                    mLoadingDialogFragment.dismissAllowingStateLoss();
                } catch (IllegalStateException e) {
                    // ignore exception
                }
            }
        }
    }
}
