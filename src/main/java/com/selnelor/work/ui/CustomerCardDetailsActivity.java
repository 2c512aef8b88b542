/*
 * Shows one card's details by putting a type-specific fragment into a single container. The card
 * comes from the launching Intent, or from the state saved in onSaveInstanceState when the
 * activity is recreated, and getCardEntity hands it out. Without a card, the screen shows an error
 * toast and closes. A fragment is added only while the container is empty, so after recreation the
 * fragment restored by the fragment manager stays and no second copy is added. The toast and login
 * helpers are public so callers holding this activity can use them.
 */
package com.selnelor.work.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.selnelor.eeapp.R;
import com.selnelor.work.entity.card.MyCardEntity;
import com.selnelor.work.ui.fragment.CustomerCardIntegratedFragment;
import com.selnelor.work.ui.fragment.CustomerCardMemberFragment;
import com.selnelor.work.ui.fragment.CustomerCardTreatmentFragment;

public class CustomerCardDetailsActivity extends AppCompatActivity {

    private static final String TAG = CustomerCardDetailsActivity.class.getSimpleName();
    private Toolbar         mToolbar;
    /**
     * Set before super.onCreate, and non-null whenever onCreate goes on past the no-card check.
     */
    private MyCardEntity    mMyCardEntity;
    private FragmentManager mFragmentManager;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key as the Intent extra, so onCreate reads both sources the same
        // way.
        outState.putParcelable("customer_project_data", mMyCardEntity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, which creates restored card fragments that ask for the card.
        if (getIntent() != null) {
            mMyCardEntity = getIntent().getParcelableExtra("customer_project_data");

        }
        // The saved copy is used only when the Intent carries no card.
        if (mMyCardEntity == null && savedInstanceState != null) {
            mMyCardEntity = savedInstanceState.getParcelable("customer_project_data");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_my_card_details);

        if (mMyCardEntity == null) {
            showMsg(R.string.data_error);
            // finish does not stop the rest of onCreate; the else branch is what keeps the toolbar
            // and fragment setup away from the null card.
            finish();
        } else {
            mToolbar = (Toolbar) findViewById(R.id.customer_card_detail_toolbar);
            mToolbar.setTitle(mMyCardEntity.getCardName());
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });

            Log.d(TAG, "mMyCardEntity = " + mMyCardEntity);

            mFragmentManager = getSupportFragmentManager();

            // Card type selects which detail fragment is shown
            if (mFragmentManager.findFragmentById(R.id.customer_card_detail_fragment) == null)
            switch (mMyCardEntity.getCardType()) {
                // Card types other than 0, 1 and 2 add no fragment and leave the container empty.
                case 0:
                    addTreatmentFragment();
                    break;

                case 1:
                    addIntegratedFragment();
                    break;

                case 2:
                    addMemberFragment();
                    break;
            }
        }
    }

    private void goBack() {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_right);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent
                .ACTION_DOWN) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void addIntegratedFragment() {
        CustomerCardIntegratedFragment mCustomerCardIntegratedFragment = new
                CustomerCardIntegratedFragment();

        FragmentTransaction fTransaction = mFragmentManager.beginTransaction();
        // Each fragment is added with its class name as its tag.
        fTransaction.add(R.id.customer_card_detail_fragment, mCustomerCardIntegratedFragment,
                CustomerCardIntegratedFragment.class.getName()).commit();

    }

    private void addTreatmentFragment() {
        CustomerCardTreatmentFragment mCustomerCardTreatmentFragment = new
                CustomerCardTreatmentFragment();
        FragmentTransaction fTransaction = mFragmentManager.beginTransaction();
        fTransaction.add(R.id.customer_card_detail_fragment, mCustomerCardTreatmentFragment,
                CustomerCardTreatmentFragment.class.getName()).commit();
    }

    private void addMemberFragment() {
        CustomerCardMemberFragment mCustomerCardMemberFragment = new CustomerCardMemberFragment();
        FragmentTransaction fTransaction = mFragmentManager.beginTransaction();
        fTransaction.add(R.id.customer_card_detail_fragment, mCustomerCardMemberFragment,
                CustomerCardMemberFragment.class.getName()).commit();
    }

    /**
     * Returns null only when onCreate found no card and called finish.
     */
    public MyCardEntity getCardEntity() {
        return mMyCardEntity;
    }

    public void showMsg(int resId) {
        showMsg(getString(resId));
    }

    public void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Unlike the list screen, which always sends 1001, this lets the caller choose the login_state
     * value; this activity keeps running afterwards.
     */
    public void loginOut(int state) {
        Intent data = new Intent();
        data.setClass(this, LoginActivity.class);
        data.putExtra("login_state", state);
        startActivity(data);
    }

}
