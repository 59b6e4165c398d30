/*
 * Shows the signed-in account's profile, read from values kept by SPHelper. initView1 binds the
 * views once, and showView fills them again on every onResume, so the binding must come first. A
 * stored "isBossLogin" flag chooses between the stored UserInfo and EmployeeInfo objects. For an
 * employee, the phone row, its divider and the shop block are hidden and left unfilled. The only
 * handled click is the change-password row, which opens PasswordChangeActivity.
 */
package com.android.bt.scale.my.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bt.scale.R;
import com.android.bt.scale.common.base.BaseFragment;
import com.torberel.scale.utils.bean.EmployeeInfo;
import com.torberel.scale.utils.bean.UserInfo;
import com.torberel.scale.utils.SPHelper;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.torberel.scale.net.okhttp.ScaleOkHttpConstants;
import com.android.bt.scale.my.PasswordChangeActivity;
import com.android.bt.scale.widget.RoundImageView;
import com.android.bt.scale.widget.uitls.PicassoImageViewUtil;

public class UserDataFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Bound in initView1 and written only by showView; phone and shop views are filled only in the
     * boss branch.
     */
    private TextView tv_gender,tv_phoneno,tv_nickName,tv_shopname,tv_telephone,tv_address;
    private RoundImageView img_touxiang;
    private RelativeLayout rel_phoneno;
    private View view_phoneno;
    private LinearLayout lay_shop;

    @Override
    protected void initView(View view) {
        initView1(view);
    }

    private void initView1(View view) {
        img_touxiang=(RoundImageView)view.findViewById(R.id.img_touxiang);
        // Kept local because nothing later reads it; only its click listener matters.
        RelativeLayout rel_change_password=(RelativeLayout)view.findViewById(R.id.rel_change_password);

        tv_gender=(TextView)view.findViewById(R.id.tv_gender);
        tv_phoneno=(TextView)view.findViewById(R.id.tv_phoneno);
        tv_nickName=(TextView)view.findViewById(R.id.tv_nickName);
        tv_shopname=(TextView)view.findViewById(R.id.tv_shopname);
        tv_telephone=(TextView)view.findViewById(R.id.tv_telephone);
        tv_address=(TextView)view.findViewById(R.id.tv_address);

        rel_phoneno=(RelativeLayout)view.findViewById(R.id.rel_phoneno);
        view_phoneno=view.findViewById(R.id.view_phoneno);
        lay_shop=(LinearLayout)view.findViewById(R.id.lay_shop);

        // This row is the only view routed to onClick; every other bound view is display-only.
        rel_change_password.setOnClickListener(this);
    }

    @Override
    protected void init() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_data;
    }

    @Override
    protected void doDestroy() {

    }

    @Override
    public void onClick(View v) {
        // Only the change-password row is matched; clicks from any other id fall through and do
        // nothing.
        switch (v.getId()){
            case R.id.rel_change_password:
                Intent intent=PasswordChangeActivity.getLaunchIntent(getContext());
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Storage is read on every resume, not once in init, so values stored while the fragment
        // was hidden appear when it returns.
        showView();
    }

    private void showView() {
        // Defaults to null when no user name is stored; the value is passed unchanged to
        // formatPhoneNo.
        String userName=(String)SPHelper.get(getContext(),"userName",null);
        // Defaults to true, so with no stored flag the boss layout is shown.
        boolean isBossLogin=(boolean)SPHelper.get(getContext(),"isBossLogin",true);
        // Both branches set the visibility of all three blocks, so a view hidden on an earlier
        // employee pass is shown again here.
        if (isBossLogin){
            rel_phoneno.setVisibility(View.VISIBLE);
            view_phoneno.setVisibility(View.VISIBLE);
            lay_shop.setVisibility(View.VISIBLE);

            tv_phoneno.setText(ScaleUtil.formatPhoneNo(userName));
            UserInfo userInfo=(UserInfo)SPHelper.getObject(getContext(),"userInfo");
            // With no stored UserInfo, every text view keeps whatever it showed before.
            if (userInfo!=null){
                //头像
                if (!ScaleUtil.isStringEmpty(userInfo.getAvatar())){
                    // URL is IMAGE_PATH + sellerId + "/" + avatar; seller 12 with avatar "a.jpg"
                    // gives IMAGE_PATH + "12/a.jpg". An empty avatar leaves the current image
                    // untouched.
                    String mNetImageUrl= ScaleOkHttpConstants.IMAGE_PATH+userInfo.getSellerId()+"/"+userInfo.getAvatar();
                    PicassoImageViewUtil.showNetImage(getContext(),mNetImageUrl,img_touxiang,R.mipmap.def_touxiang);
                }
                //性别
                int gender=userInfo.getGender();
                // Code 1 maps to male and 2 to female; 0 or any other value shows the undisclosed
                // label.
                switch (gender){
                    case 1:
                        tv_gender.setText("男");
                        break;
                    case 2:
                        tv_gender.setText("女");
                        break;
                    default:
                        tv_gender.setText("保密");
                        break;
                }
                //昵称
                if (ScaleUtil.isStringEmpty(userInfo.getNickname())){
                    tv_nickName.setText("未填写");
                }else{
                    tv_nickName.setText(userInfo.getNickname());
                }
                //门店名
                if (ScaleUtil.isStringEmpty(userInfo.getShopName())){
                    tv_shopname.setText("未填写");
                }else{
                    tv_shopname.setText(userInfo.getShopName());
                }
                //门店电话
                if (ScaleUtil.isStringEmpty(userInfo.getShopTelephoneNo())){
                    tv_telephone.setText("未填写");
                }else{
                    tv_telephone.setText(userInfo.getShopTelephoneNo());
                }
                //门店地址
                if (ScaleUtil.isStringEmpty(userInfo.getShopAddress())){
                    tv_address.setText("未填写");
                }else{
                    tv_address.setText(userInfo.getShopAddress());
                }
            }

        }else{
            // Employees have no phone or shop data here, so those blocks are hidden instead of
            // filled.
            rel_phoneno.setVisibility(View.GONE);
            view_phoneno.setVisibility(View.GONE);
            lay_shop.setVisibility(View.GONE);

            EmployeeInfo employeeInfo=(EmployeeInfo)SPHelper.getObject(getContext(),"employeeInfo");
            //头像
            if (!ScaleUtil.isStringEmpty(employeeInfo.getAvatar())){
                String mNetImageUrl= ScaleOkHttpConstants.IMAGE_PATH+employeeInfo.getSellerId()+"/"+employeeInfo.getAvatar();
                PicassoImageViewUtil.showNetImage(getContext(),mNetImageUrl,img_touxiang,R.mipmap.def_touxiang);
            }
            //昵称
            if (ScaleUtil.isStringEmpty(employeeInfo.getNickname())){
                tv_nickName.setText("未填写");
            }else{
                tv_nickName.setText(employeeInfo.getNickname());
            }
            //性别
            int gender=employeeInfo.getGender();
            switch (gender){
                case 1:
                    tv_gender.setText("男");
                    break;
                case 2:
                    tv_gender.setText("女");
                    break;
                default:
                    tv_gender.setText("保密");
                    break;
            }

        }

    }
}
