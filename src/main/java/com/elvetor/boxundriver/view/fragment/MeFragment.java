/*
 * Shows the signed-in user's avatar, nickname and phone, and opens the edit-profile, wallet and
 * pay-password screens. onCreateView binds the views and click handlers. refreshUser copies the
 * current values from Me into those views. It runs both on resume and whenever the fragment is
 * shown again after being hidden, so edits made on another screen appear on return.
 */
package com.elvetor.boxundriver.view.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvetor.boxundriver.R;
import com.elvetor.boxundriver.core.app.BaseFragment;
import com.elvetor.boxundriver.model.entity.Me;
import com.elvetor.boxundriver.view.activity.UIEditUser;
import com.elvetor.boxundriver.view.activity.UIPayPassword;
import com.elvetor.boxundriver.view.activity.UIWallet;
import com.elvetor.boxundriver.view.custom.FrescoImageView;

/**
 * 我的：头像、昵称、手机号，以及编辑资料、我的钱包、支付密码入口。
 * 资料可能在 UIEditUser 中被修改，所以每次重新显示时都从 Me 刷新。
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 默认头像，与 UIEditUser 相同（该资源 id 由 res/values/public.xml 固定）
     */
    private static final String DEFAULT_AVATAR = "res:///" + R.drawable.default_avatar;

    private FrescoImageView avatarView;
    private TextView nickView;
    private TextView phoneView;

    /**
     * Factory that stores message in the arguments bundle before the fragment is attached.
     */
    public static MeFragment newInstance(String message) {
        MeFragment fragment = new MeFragment();
        Bundle args = new Bundle();
        args.putString("", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the view to container itself.
        View rootView = inflater.inflate(R.layout.fragment_me, container, false);
        avatarView = (FrescoImageView) rootView.findViewById(R.id.me_avatar);
        nickView = (TextView) rootView.findViewById(R.id.me_nick);
        phoneView = (TextView) rootView.findViewById(R.id.me_phone);
        rootView.findViewById(R.id.edit_user_link).setOnClickListener(this);
        rootView.findViewById(R.id.wallet_link).setOnClickListener(this);
        rootView.findViewById(R.id.pay_pwd_link).setOnClickListener(this);
        return rootView;
    }

    /**
     * 首次显示和从其他页面返回时都会调用
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshUser();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Fragments toggled with hide and show get no onResume, so this path covers returning to a
        // hidden tab.
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshUser();
        }
    }

    @Override
    public void onClick(View v) {
        // Each entry opens its own activity; clicks on any other id are ignored.
        int id = v.getId();
        if (id == R.id.edit_user_link) {
            startActivity(new Intent(getActivity(), UIEditUser.class));
        } else if (id == R.id.wallet_link) {
            startActivity(new Intent(getActivity(), UIWallet.class));
        } else if (id == R.id.pay_pwd_link) {
            startActivity(new Intent(getActivity(), UIPayPassword.class));
        }
    }

    /**
     * 刷新头像、昵称和手机号
     */
    private void refreshUser() {
        // The views exist only after onCreateView, so an earlier call does nothing.
        if (avatarView == null) {
            return;
        }
        Me me = Me.info();
        // An empty avatar falls back to the bundled default image resource.
        avatarView.setImageURI(Uri.parse(TextUtils.isEmpty(me.avatar) ? DEFAULT_AVATAR : me.avatar));
        nickView.setText(me.nick);
        phoneView.setText(me.phone);
    }
}
