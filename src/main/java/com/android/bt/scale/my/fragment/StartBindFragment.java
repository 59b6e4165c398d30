/*
 * Shows the first screen of card binding. Tapping its bind-card area launches BindBankCardActivity
 * through the hosting activity with request code 1.
 */
package com.android.bt.scale.my.fragment;

import android.view.View;
import android.widget.LinearLayout;

import com.android.bt.scale.R;
import com.android.bt.scale.common.base.BaseFragment;
import com.android.bt.scale.my.BindBankCardActivity;

public class StartBindFragment extends BaseFragment implements View.OnClickListener {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_start_bind;
    }

    @Override
    protected void initView(View view) {
        LinearLayout lay_bindcard = (LinearLayout) view.findViewById(R.id.lay_bindcard);
        lay_bindcard.setOnClickListener(this);
    }

    @Override
    protected void init() {

    }

    @Override
    protected void doDestroy() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.lay_bindcard:
                // Skipped when the fragment is detached, because there is then no activity to
                // start from. Starting from the activity sends the result to the activity's
                // onActivityResult.
                if(getActivity() != null){
                    getActivity().startActivityForResult(BindBankCardActivity.getLaunchIntent(getContext(),false),1);
                }
                break;
            default:break;

        }

    }
}
