/*
 * Shows one card's details by hosting one of three fragments, chosen by the card's type. The card
 * comes from the "card_data" intent extra or, if that is missing, from the saved state, and
 * onSaveInstanceState stores it again under the same key. getCardEntity exposes the card to other
 * code. The toolbar's navigation button and the back key both leave through goBack, which plays a
 * slide-out animation. Public helpers show toasts and open LoginActivity with a given login state.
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
import com.selnelor.work.entity.card.CardEntity;
import com.selnelor.work.ui.fragment.CardIntegratedFragment;
import com.selnelor.work.ui.fragment.CardMemberFragment;
import com.selnelor.work.ui.fragment.CardTreatmentFragment;

public class CardDetailsActivity extends AppCompatActivity {
    private static final String TAG = CardDetailsActivity.class.getSimpleName();
    private Toolbar mToolbar;
    private FragmentManager mFragmentManager;

    private CardEntity mMyCardEntity;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that a recreated activity can still find the card when its intent no longer
        // carries one.
        outState.putParcelable("card_data", mMyCardEntity);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, which creates restored card fragments that ask for the card.
        if (getIntent() != null){
            mMyCardEntity = getIntent().getParcelableExtra("card_data");
        }
        if (mMyCardEntity == null && savedInstanceState != null){
            mMyCardEntity = savedInstanceState.getParcelable("card_data");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_item_details);
        // Without a card the screen cannot be built, so it toasts, finishes and returns before
        // touching fragments or the toolbar.
        if (mMyCardEntity == null){
            showMsg(R.string.data_error);
            finish();
            return;
        }
        Log.d(TAG, "mMyCardEntity = " + mMyCardEntity);
        mFragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the fragment in this
        // container, so a new one is added only when it is empty; otherwise two would stack.
        if (mFragmentManager.findFragmentById(R.id.card_detail_fragment) == null)
        switch(mMyCardEntity.getCardType()) {
            case 0: /** 疗程卡 */
                addTreatmentFragment();
                break;
            case 1: /** 综合卡 */
                addIntegratedFragment();
                break;
            case 2: /** 会员卡 */
                addMemberFragment();
                break;
        }
        mToolbar = (Toolbar) findViewById(R.id.card_detail_toolbar);
        mToolbar.setTitle(R.string.card_detail_title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    /**
     * Used by both the toolbar and the back key, so the two ways out play the same exit animation.
     */
    private void goBack() {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_right);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the ACTION_DOWN of the back key is consumed; other keys go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void addIntegratedFragment(){
        CardIntegratedFragment fragment = new CardIntegratedFragment();
        FragmentTransaction fTransaction = mFragmentManager.beginTransaction();
        // Tagged with the fragment's class name, so the fragment can be found by that tag; the
        // other two add methods follow the same pattern.
        fTransaction.add(R.id.card_detail_fragment, fragment, CardIntegratedFragment.class.getName()).commit();
    }

    private void addTreatmentFragment(){
        CardTreatmentFragment fragment = new CardTreatmentFragment();
        FragmentTransaction fTransaction = mFragmentManager.beginTransaction();
        fTransaction.add(R.id.card_detail_fragment, fragment, CardTreatmentFragment.class.getName()).commit();
    }

    private void addMemberFragment(){
        CardMemberFragment fragment = new CardMemberFragment();
        FragmentTransaction fTransaction = mFragmentManager.beginTransaction();
        fTransaction.add(R.id.card_detail_fragment, fragment, CardMemberFragment.class.getName()).commit();
    }

    /**
     * Non-null for any activity that got past the check in onCreate.
     */
    public CardEntity getCardEntity(){
        return mMyCardEntity;
    }

    public void showMsg(int msgId){
        showMsg(getString(msgId));
    }

    public void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens LoginActivity with the caller's login state and leaves this activity open.
     */
    public void loginOut(int state) {
        Intent data = new Intent();
        data.setClass(this, LoginActivity.class);
        data.putExtra("login_state", state);
        startActivity(data);
    }
}
