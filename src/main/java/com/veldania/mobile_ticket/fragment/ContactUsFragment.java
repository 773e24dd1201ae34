/*
 * Shows a company's contact details loaded over the network, hides every optional row whose value
 * is empty, draws a QR code from the mobile URL and turns taps on rows into a dialer, mail
 * chooser, map, branch list or enlarged QR screen. onCreateView inflates the layout and shows the
 * loading view, then onActivityCreated marks both requests idle and calls loadOrHistoryData, which
 * sends a branch-count request and a contact request together. onloadOrHistoryDataCallback tells
 * the replies apart by URL and marks that request idle again. Only the contact reply moves the
 * loading view to dismissed or error, and a retry from the error view runs the same load path.
 */
package com.veldania.mobile_ticket.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.google.zxing.BarcodeFormat;
import com.veldania.caomengrong.R;
import com.veldania.config.UrlConfig;
import com.veldania.mobile_ticket.activity.BranchActivity;
import com.veldania.mobile_ticket.activity.LocationOverlayActivity;
import com.veldania.mobile_ticket.activity.SingleImageActivity;
import com.veldania.model.ContactUs;
import com.veldania.net.AQueryHelper;
import com.veldania.net.ILoadData;
import com.veldania.ui.help.IntentHelper;
import com.veldania.ui.help.LoadingHelp;
import com.veldania.ui.help.QRCodeEncoder;
import com.veldania.util.FileUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener, as the ILoadData callback for both requests and as the retry
 * listener of the loading view.
 */
public class ContactUsFragment extends Fragment implements View.OnClickListener, ILoadData, LoadingHelp.LoadingClickListener {
    private LoadingHelp loadingHelp;
    private AQuery aquery;
    private TextView companyName, companyAddress, companyTel, mobile, email;
    private RelativeLayout rl_branch, rl_company, rl_address, rl_tel, rl_mobile, rl_email, rl_mail, rl_contact,
            rl_postcode, rl_fax;
    private TextView mobileUrl;
    private ImageView two_dim_code;

    /**
     * The inflated root is kept so setData can look up further text views by id on each load.
     */
    private View view;
    /**
     * Reset to false on every branch reply and set true only when "ttl" parses to a positive
     * number.
     */
    private boolean hasBranch = false;
    /**
     * Held as empty strings rather than null, so the address click can test them with
     * TextUtils.isEmpty, and an empty value disables the map.
     */
    private String lat, lng;
    /**
     * Each flag is true while no request of that kind is in flight. A new pair of requests starts
     * only when both are true, so a retry while one reply is pending does nothing.
     */
    private boolean isBranchIdle;
    private boolean isContactIdle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = LayoutInflater.from(getActivity()).inflate(R.layout.contact_us, null);
        View lhroot = view.findViewById(R.id.load_root);
        // The fragment is the LoadingHelp listener, so its onLoadFromError restarts the load when
        // the error view is tapped.
        loadingHelp = new LoadingHelp(lhroot, this);
        loadingHelp.onLoading();
        // One AQuery instance bound to the activity serves both requests.
        aquery = new AQuery(getActivity());
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Boolean fields start false, so both flags must be set here or loadOrHistoryData would
        // never send anything.
        isBranchIdle = isContactIdle = true;
        loadingHelp.onLoading();
        loadOrHistoryData();
    }

    /**
     * rl_mail and rl_email both resolve to R.id.rl_email, so setData's visibility change and the
     * email click act on the same row. Only rows with an action get a click listener.
     */
    private void initView(View view) {
        rl_contact = (RelativeLayout) view.findViewById(R.id.rl_contact);
        rl_mobile = (RelativeLayout) view.findViewById(R.id.rl_mobile);
        rl_fax = (RelativeLayout) view.findViewById(R.id.rl_fax);
        rl_postcode = (RelativeLayout) view.findViewById(R.id.rl_postcode);
        rl_contact = (RelativeLayout) view.findViewById(R.id.rl_contact);
        rl_mail = (RelativeLayout) view.findViewById(R.id.rl_email);
        rl_address = (RelativeLayout) view.findViewById(R.id.rl_address);
        rl_company = (RelativeLayout) view.findViewById(R.id.rl_company);
        rl_tel = (RelativeLayout) view.findViewById(R.id.rl_tel);
        companyName = (TextView) view.findViewById(R.id.tv_contact_company);
        email = (TextView) view.findViewById(R.id.tv_contact_email);
        companyAddress = (TextView) view.findViewById(R.id.tv_contact_address);
        companyTel = (TextView) view.findViewById(R.id.tv_contact_tel);
        mobile = (TextView) view.findViewById(R.id.tv_contact_mobile);
        rl_branch = (RelativeLayout) view.findViewById(R.id.rl_branch);
        rl_email = (RelativeLayout) view.findViewById(R.id.rl_email);
        mobileUrl = (TextView) view.findViewById(R.id.tv_contact_mobile_url);
        two_dim_code = (ImageView) view.findViewById(R.id.iv_two_dimension_code);
        // Each view registered here has a matching case in onClick, keyed by its id.
        two_dim_code.setOnClickListener(this);
        rl_branch.setOnClickListener(this);
        rl_tel.setOnClickListener(this);
        rl_email.setOnClickListener(this);
        rl_mobile.setOnClickListener(this);
        rl_address.setOnClickListener(this);
    }

    /**
     * Each optional row is set explicitly to GONE when its value is null or empty and to VISIBLE
     * otherwise, so a row hidden on one load can reappear on a later one.
     */
    private void setData(ContactUs contactUs) {
        lat = TextUtils.isEmpty(contactUs.lat) ? "" : contactUs.lat;
        lng = TextUtils.isEmpty(contactUs.lng) ? "" : contactUs.lng;
        // The mobile URL text is set without a check, because both the QR code below and the QR
        // click read it back.
        mobileUrl.setText(contactUs.mobileUrl);
        ((TextView) view.findViewById(R.id.tv_contact_vshang_url)).setText(contactUs.vShangUrl);
        ((TextView) view.findViewById(R.id.tv_contact_company_url)).setText(contactUs.companyUrl);
        ((TextView) view.findViewById(R.id.tv_contact_weixin_id)).setText(contactUs.weiXinID);
        ((TextView) view.findViewById(R.id.tv_contact_weibo_url)).setText(contactUs.weiboUrl);

        if (TextUtils.isEmpty(contactUs.mobile)) {
            rl_mobile.setVisibility(View.GONE);
        } else {
            rl_mobile.setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.tv_contact_mobile)).setText(contactUs.mobile);
        }

        if (TextUtils.isEmpty(contactUs.fax)) {
            rl_fax.setVisibility(View.GONE);
        } else {
            rl_fax.setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.tv_contact_fax)).setText(contactUs.fax);
        }
        if (TextUtils.isEmpty(contactUs.postCode)) {
            rl_postcode.setVisibility(View.GONE);
        } else {
            rl_postcode.setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.tv_contact_postcode)).setText(contactUs.postCode);
        }
        if (TextUtils.isEmpty(contactUs.realName)) {
            rl_contact.setVisibility(View.GONE);
        } else {
            rl_contact.setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.tv_contact_contacts)).setText(contactUs.realName);
        }
        if (TextUtils.isEmpty(contactUs.phone)) {
            rl_tel.setVisibility(View.GONE);
        } else {
            rl_tel.setVisibility(View.VISIBLE);
            // The tel click later dials whatever text this view holds.
            companyTel.setText(contactUs.phone);
        }
        if (TextUtils.isEmpty(contactUs.linkAddress)) {
            rl_address.setVisibility(View.GONE);
        } else {
            rl_address.setVisibility(View.VISIBLE);
            companyAddress.setText(contactUs.linkAddress);
        }
        if (TextUtils.isEmpty(contactUs.companyName)) {
            rl_company.setVisibility(View.GONE);
        } else {
            rl_company.setVisibility(View.VISIBLE);
            companyName.setText(contactUs.companyName);
        }
        if (TextUtils.isEmpty(contactUs.mail)) {
            rl_mail.setVisibility(View.GONE);
        } else {
            rl_mail.setVisibility(View.VISIBLE);
            email.setText(contactUs.mail);
        }

        // An exception from encoding is printed and the image stays as it was, so the text fields
        // set above are kept. A null bitmap also leaves the previous image.
        try {
            // The QR bitmap is sized from the image view's current width.
            int w = two_dim_code.getWidth();
            QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(w, contactUs.mobileUrl, BarcodeFormat.QR_CODE);
            Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
            if (bitmap != null) {
                two_dim_code.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadOrHistoryData() {
        // For example, once the contact reply is in but the branch reply is not, isContactIdle is
        // true and isBranchIdle is false, so a retry is ignored.
        if (isBranchIdle && isContactIdle) {
            // The loading view returns only while no image is set, so a reload after a QR code has
            // been drawn keeps the current content on screen.
            if (two_dim_code.getDrawable() == null) {
                loadingHelp.onLoading();
            }
            // Both flags are cleared before either request starts, and each is set true again in
            // the callback branch for its own URL.
            isBranchIdle = isContactIdle = false;
            AQueryHelper.loadOrHistoryData(aquery, UrlConfig.BRANCH_URL_COUNT, this, false);
            AQueryHelper.loadOrHistoryData(aquery, UrlConfig.CONTACTME_URL, this, false);
        }
    }

    @Override
    public void onloadOrHistoryDataCallback(String url, File cacheFile, AjaxStatus status) {
        // Replies are matched by string equality on the URL. A reply matching neither URL is
        // ignored and changes no flag.
        if (UrlConfig.BRANCH_URL_COUNT.equals(url)) {
            isBranchIdle = true;
            // Because of this reset, a failed, non-200 or unparsable reply hides the branch row.
            // For example, {"ttl":"3"} gives count 3 and a visible row, while "0" or a missing key
            // hides it.
            hasBranch = false;
            if (status.getCode() == 200) {
                String dataStr = FileUtils.readDataFromFile(cacheFile);
                try {
                    JSONObject json = new JSONObject(dataStr);
                    // org.json's getString also returns a numeric value as text, so both "3" and 3
                    // parse here.
                    int count = Integer.parseInt(json.getString("ttl"));
                    if (count > 0)
                        hasBranch = true;
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            rl_branch.setVisibility(hasBranch ? View.VISIBLE : View.GONE);
        } else if (UrlConfig.CONTACTME_URL.equals(url)) {
            isContactIdle = true;
            // A non-200 contact reply shows the error view and leaves the current fields
            // untouched.
            if (status.getCode() != 200) {
                loadingHelp.onError();
            } else {
                try {
                    String dataStr = FileUtils.readDataFromFile(cacheFile);
                    JSONObject root = new JSONObject(dataStr);
                    ContactUs contactUs = ContactUs.newInstance(root);
                    setData(contactUs);
                    // Dismissed only after the data is shown. On a JSONException the error view
                    // offers a retry.
                    loadingHelp.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadingHelp.onError();
                }
            }
        }
    }

    @Override
    public void onLoadFromError(LoadingHelp loadingHelp) {
        // A retry goes through the same idle check, so it does nothing while either request is
        // still pending.
        loadOrHistoryData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_address: {
                String address = companyAddress.getText().toString().trim();
                String title = companyName.getText().toString().trim();
                // The map opens only when the address text and both coordinates are present, while
                // the title may be empty.
                if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
                    Intent intent = new Intent(getActivity(), LocationOverlayActivity.class);
                    intent.putExtra("address", address);
                    intent.putExtra("title", title);
                    intent.putExtra("latitude", lat);
                    intent.putExtra("longtitude", lng);
                    IntentHelper.startActivityWithAnim(getActivity(), intent);
                }
                break;
            }
            case R.id.rl_tel: {
                String phoneNumber = companyTel.getText().toString().trim();
                // ACTION_VIEW with a tel: URI opens the dialer with the number filled in rather
                // than placing the call.
                if (phoneNumber != null && !"".equals(phoneNumber.trim())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + phoneNumber));
                    IntentHelper.startActivityWithAnim(getActivity(), intent);
                }
                break;
            }
            case R.id.rl_mobile: {
                String mobileNumber = mobile.getText().toString().trim();
                if (mobileNumber != null && !"".equals(mobileNumber.trim())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + mobileNumber));
                    IntentHelper.startActivityWithAnim(getActivity(), intent);
                }
                break;
            }
            case R.id.rl_email:
                String emailStr = email.getText().toString().trim();
                if (!TextUtils.isEmpty(emailStr)) {
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    // The chooser titled from R.string.select_mail lets the user pick the mail
                    // app, and EXTRA_EMAIL takes an array of recipient addresses.
                    emailIntent.setType("plain/text");
                    String[] emailReceiver = new String[] { emailStr };
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, emailReceiver);
                    startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.select_mail)));
                }
                break;
            // This row is visible only after a branch reply with a count above zero, so this case
            // runs only then.
            case R.id.rl_branch:
                Intent mIntent = new Intent(getActivity(), BranchActivity.class);
                IntentHelper.startActivityWithAnim(getActivity(), mIntent);
                break;
            case R.id.iv_two_dimension_code:
                Intent imgIntent = new Intent(getActivity(), SingleImageActivity.class);
                // The receiving screen gets the mobile URL text together with the QR flag, not the
                // bitmap drawn in setData.
                imgIntent.putExtra(SingleImageActivity.IMG_URL, mobileUrl.getText().toString());
                imgIntent.putExtra(SingleImageActivity.IS_QR, true);
                IntentHelper.startActivityWithAnim(getActivity(), imgIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Uses the activity as the context, so it should be called only while the fragment is
     * attached, when getActivity() is not null.
     */
    public void showToast(int id) {
        Toast.makeText(getActivity(), id, Toast.LENGTH_SHORT).show();
    }
}
