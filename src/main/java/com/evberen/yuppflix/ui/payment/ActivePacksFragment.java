/*
 * Shows the user's active subscription packs in a vertical list and lets each one be cancelled.
 * onAttach stores the activity and creates the controller; onCreateView builds the list and two
 * RequestManagers, one answered by onResult for the list and one by unsubscribeCallback, then
 * fetches only if no earlier response is held. The host must be a ContentProviderActivity, since
 * both requests show its progress indicator and both callbacks hide it. The parsed list sits in a
 * field read by the inner adapter by position, and a cancel tap asks for confirmation before
 * sending an unsubscribe request built from that pack's fields.
 */
package com.evberen.yuppflix.ui.payment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evberen.base.common.AppPreferences;
import com.evberen.base.common.Logger;
import com.evberen.base.data.model.ActivePackagesResponse;
import com.evberen.base.data.network.ApiClient;
import com.evberen.base.data.network.RequestManager;
import com.evberen.base.data.network.ResponseCallback;
import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.ui.adapter.ItemClickListener;
import com.evberen.yuppflix.ui.adapter.SectionListController;
import com.evberen.yuppflix.ui.activity.ContentProviderActivity;
import com.evberen.yuppflix.util.AppUtils;
import com.evberen.yuppflix.util.DialogHelper;
import com.evberen.yuppflix.util.GenericMethodUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * Active Packs Fragment
 * A {@link Fragment} subclass.
 */
public class ActivePacksFragment extends Fragment implements ResponseCallback,ItemClickListener {

    private static final String TAG = ActivePacksFragment.class.getSimpleName();

    private TextView emptyView;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;

    private SectionListController packsService;
    private RequestManager packsRequest;
    private RequestManager unsubscribeRequest;

    private Activity activity;

    /**
     * Null until the first usable reply; getItemCount treats null as zero rows.
     */
    private List<ActivePackagesResponse.ActivePackage> packs;
    /**
     * Kept on the fragment instance, so a non-null value makes onCreateView skip a fresh request.
     */
    private ActivePackagesResponse packsResponse;

    /*
        Unsubscribe Callback
     */
    private ResponseCallback unsubscribeCallback = new ResponseCallback() {
        @Override
        public void onResult(String response, int status) {
            Logger.debug(TAG,response);
            ((ContentProviderActivity)activity).hideProgress();
            if(response != null && !response.equalsIgnoreCase("-1")){
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.has("status")){
                        // Status is read as an int here; only 1 leads to a dialog, and other
                        // values or exceptions end with nothing more than the hidden progress.
                        int success = jsonObject.getInt("status");
                        if(success == 1){
                            JSONObject responseObject = jsonObject.getJSONObject("response");
                            if(responseObject.has("message")){
                                // Shows the server's message with a single "OK" label; onLeftClick
                                // leaves the screen through the activity's back handling.
                                DialogHelper.show(getActivity(), "", responseObject.getString("message"), null, "OK", new DialogHelper.ButtonListener() {
                                    @Override
                                    public void onLeftClick() {
                                        getActivity().onBackPressed();
                                    }

                                    @Override
                                    public void onRightClick() {

                                    }
                                });
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }else{
                // getActivity can be null once the fragment is detached, so the failure toast is
                // shown only while attached.
                if(getActivity() != null) { Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.failed_message), Toast.LENGTH_LONG).show(); }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_active_packs, container, false);
        recyclerView = (RecyclerView) rootView
                .findViewById(R.id.activepacklist);
        // Item changes do not alter the RecyclerView's own size, which lets it skip relayout of
        // its parent.
        recyclerView.setHasFixedSize(true);
        // packsService is created in onAttach, which runs before onCreateView, so it is set by
        // this point.
        packsService.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        packsRequest = new RequestManager(getActivity(),this);
        // Two managers keep the list reply and the unsubscribe reply on separate callbacks and let
        // onDestroy cancel each one.
        unsubscribeRequest = new RequestManager(getActivity(),unsubscribeCallback);

        emptyView = (TextView) rootView.findViewById(R.id.nopacks);
        emptyView.setVisibility(View.INVISIBLE);

        // When the view is rebuilt on the same instance with a response already held, no new
        // request is sent.
        if(packsResponse == null) {
            loadActivePacks();
        }

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = getActivity();
        packsService = new SectionListController(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        if(packsRequest != null) {
            packsRequest.cancelTask();
        }
        if(unsubscribeRequest != null) {
            unsubscribeRequest.cancelTask();
        }
        super.onDestroy();
    }

    /*
        Callback from Network Requests
     */
    @Override
    public void onResult(String response, int status) {
        Logger.debug(TAG,response);
        ((ContentProviderActivity)activity).hideProgress();
        // A session-expired status shows the shared dialog and skips all parsing.
        if (status == getActivity().getResources().getInteger(R.integer.Session_Expired_Response_code)) {
            GenericMethodUtils.getInstance(getActivity()).showSessionExpiredDialog(getActivity(), null);
        } else {
            if (response != null && !response.equalsIgnoreCase("-1")) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object != null) {
                        // The empty view is hidden before parsing, then shown again below only if
                        // no packs come back.
                        emptyView.setVisibility(View.INVISIBLE);
                        // ApiClient maps the JSON into the ActivePackagesResponse model; the list
                        // is taken from its nested response object.
                        packsResponse = (ActivePackagesResponse) ApiClient.getInstance().parseObject(object, ActivePackagesResponse.class);
                        if(packsResponse != null && packsResponse.getResponse().getActivePackages() != null &&
                                packsResponse.getResponse().getActivePackages().size() >= 1) {
                            if(packsResponse != null) {
                                packs = packsResponse.getResponse().getActivePackages();
                                // A new adapter is attached on each usable reply; it reads the
                                // packs field rather than a copy.
                                recyclerView.setAdapter(new PacksAdapter());
                            }
                        }else{
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    // A parse failure leaves the list and empty view as they were, apart from the
                    // empty view hidden above.
                    e.printStackTrace();
                }
            }
            else
            {
                // With no reply, the empty view appears only if nothing was loaded earlier, so a
                // list shown before stays on screen.
                if(packsResponse == null || packsResponse.getResponse().getActivePackages() == null ||
                        packsResponse.getResponse().getActivePackages().size() < 1) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onItemClicked(Object item, int viewId) {

    }

    /**
     * The progress indicator shown here is hidden in onResult when the reply arrives.
     */
    private void loadActivePacks() {
        ((ContentProviderActivity)activity).showProgress();
        String url = "https://api.streaming.example/platform/app/api/v1/payment/active/packages/list";
        packsRequest.requestGet(url);
    }

    /**
     * Replies go to unsubscribeCallback, which hides the progress indicator shown here.
     */
    private void unsubscribe(String url){
        ((ContentProviderActivity)activity).showProgress();
        unsubscribeRequest.requestGet(url);
    }

    /*
        Internal Class
        RecyclerView Adapter
     */
    public class PacksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View viewItem = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.item_activepackage,
                            parent, false);
            final PackViewHolder holder = new PackViewHolder(viewItem);


            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                     int position) {

            // The position is copied to a final local so the click listener and dialog can look
            // the pack up again when tapped.
            final int pos = position;
            PackViewHolder viewHolder = (PackViewHolder)holder;

            // The subscription date is turned into a string and formatted by AppUtils as
            // "dd/MM/yy".
            String dateString = ""+packs.get(position).getSubscriptionDate();
            String date = AppUtils.formatTimestamp(dateString, "dd/MM/yy");
            viewHolder.dateView.setText(date);

            String durationString = packs.get(position).getDuration();
            String nameString = packs.get(position).getName();
            // Duration is appended only when longer than one character: name "Gold" with duration
            // "30 days" gives "Gold 30 days", while "" or a single character leaves just "Gold".
            if(durationString != null && durationString.length() > 1) {
                viewHolder.titleView.setText(nameString + " " +durationString);
            }else{
                viewHolder.titleView.setText(nameString);
            }

            viewHolder.amountView.setText(packs.get(position).getRecurringText());
            viewHolder.cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                String message = "Do you want to cancel your subscription ?";
                    DialogHelper.show(getActivity(), "Confirmation", message, "No", "Unsubscribe", new DialogHelper.ButtonListener() {
                        @Override
                        public void onLeftClick() {
                            // The query takes the pack's duration and partner id plus the mobile
                            // number stored in AppPreferences, concatenated into the URL as is.
                            String url = "https://api.streaming.example/platform/app/api/v1/payment/package/unsubscribe?duration="+packs.get(pos).getDuration()+
                                    "&partner_id="+packs.get(pos).getPartnerId()+"&mobilenumber="+ AppPreferences.getInstance(getActivity()).getMobileNumber();
                            unsubscribe(url);
                        }

                        @Override
                        public void onRightClick() {

                        }
                    });

                }
            });

        }

        @Override
        public int getItemCount() {
            // The null guard covers the gap before any reply has set the list.
            return packs == null ? 0 : packs.size();
        }


        /**
         * Looks up the six text views once per inflated row so binding only sets text and the
         * cancel listener.
         */
        private class PackViewHolder extends RecyclerView.ViewHolder {
            private YuppTextView titleView;
            private YuppTextView dateLabel;
            private YuppTextView dateView;
            private YuppTextView amountView;
            private YuppTextView amountLabel;
            private YuppTextView cancelView;


            public PackViewHolder(View itemView) {

                super(itemView);
                titleView = (YuppTextView) itemView.findViewById(R.id.activepacktitle);
                dateLabel = (YuppTextView) itemView.findViewById(R.id.activationdatetext);
                dateView = (YuppTextView) itemView.findViewById(R.id.activationdatevalue);
                amountView = (YuppTextView) itemView.findViewById(R.id.activationamountvalue);
                amountLabel = (YuppTextView) itemView.findViewById(R.id.activationamounttext);
                cancelView = (YuppTextView) itemView.findViewById(R.id.cancelsubscription);

            }

        }

    }


}
