/*
 * Lets the user type or pick a series name and view that series' leaderboard. Setup requests all
 * series, and their response fills seriesModelList and seriesNameList, which feeds the
 * autocomplete suggestions. Submit finds the typed name's id in seriesModelList and requests the
 * leaderboard, whose entries replace the adapter's list. seriesName holds the last submitted name
 * and is reset whenever a submission is rejected or its response brings no data.
 */
package com.app.ui.main.navmenu.serieseleaderboard;

import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.appbase.AppBaseActivity;
import com.app.model.SeriesLeaderboardDetailModel;
import com.app.model.SeriesModel;
import com.app.model.webresponsemodel.AllSeriesResponseModel;
import com.app.model.webresponsemodel.SeriesLeaderboardResponsModel;
import com.breleven.R;
import com.obvavo.retrofitwrapper.WebRequest;
import com.rest.WebRequestConstants;
import com.utilities.ItemClickSupport;

import java.util.ArrayList;
import java.util.List;

public class SeriesLeaderboardActivity extends AppBaseActivity {

    SeriesLeaderBoadrAdapter adapter;
    RecyclerView rcv_series;
    AutoCompleteTextView autoCompleteTextView;
    TextView tv_submit;
    /**
     * The adapter is handed this same list object, so it is cleared and refilled rather than
     * replaced.
     */
    List<SeriesLeaderboardDetailModel> seriesLeaderboardModelList = new ArrayList<>();
    List<SeriesModel> seriesModelList = new ArrayList<>();
    List<String> seriesNameList = new ArrayList<>();
    /**
     * The last name for which a request was sent. Empty means none, so the next submit always goes
     * through.
     */
    String seriesName = "";

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_series_leaderboard;
    }

    @Override
    public void initializeComponent() {
        super.initializeComponent();

        autoCompleteTextView = findViewById(R.id.autoCompleteTextView);
        tv_submit = findViewById(R.id.tv_submit);

        // The reply only touches the autocomplete view, which is already bound at this point.
        getAllSerices();

        tv_submit.setOnClickListener(this);
        initializeRecyclerView();
    }

    private void initializeRecyclerView() {
        rcv_series = findViewById(R.id.rcv_series);
        adapter = new SeriesLeaderBoadrAdapter();
        rcv_series.setLayoutManager(getFullHeightLinearLayoutManager());
        rcv_series.setAdapter(adapter);
        rcv_series.setHasFixedSize(true);
        rcv_series.setNestedScrollingEnabled(true);

        ItemClickSupport.addTo(rcv_series).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {

            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
            }
        });
    }

    private void getAllSerices() {
        // This progress bar is dismissed when the ID_ALL_SERIES response arrives.
        displayProgressBar(false);
        getWebRequestHelper().getAllSerice(this);
    }

    @Override
    public void onClick(View view) {
        // Base click handling runs before the submit case.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_submit:
                // Input made only of spaces counts as empty after trimming.
                if(TextUtils.isEmpty(autoCompleteTextView.getText().toString().trim())){
                    showErrorMsg("Please enter Series name");
                }else{
                    // skip the request when the same series is submitted again
                    if(!seriesName.equalsIgnoreCase(autoCompleteTextView.getText().toString().trim())){
                        seriesName = autoCompleteTextView.getText().toString().trim();
                        String seriesId = "";
                        // Linear search in which the first case-insensitive match wins. For
                        // example, typing "premier league" matches a series named "Premier
                        // League".
                        for(int i=0;i<seriesModelList.size();i++){
                            if(seriesName.equalsIgnoreCase(seriesModelList.get(i).getSeriesname())){
                                seriesId = seriesModelList.get(i).getSeriesid();
                                break;
                            }
                        }
                        // No match, or a match with an empty id, rejects the input. Clearing
                        // seriesName means retrying the same text is not skipped.
                        if(TextUtils.isEmpty(seriesId)){
                            showErrorMsg("Please enter valid Series name");
                            seriesName = "";
                        }else{
                            getSeriesLeaderBoard(seriesId);
                        }
                    }
                }
                break;
        }
    }

    private void getSeriesLeaderBoard(String seriesId) {
        // This progress bar is dismissed when the ID_SERIES_LEADERBOARD response arrives.
        displayProgressBar(false);
        getWebRequestHelper().seriesLeaderBoard(seriesId,this);
    }

    @Override
    public void onWebRequestResponse(WebRequest webRequest) {

        super.onWebRequestResponse(webRequest);

        switch (webRequest.getWebRequestId()) {

            case WebRequestConstants.ID_ALL_SERIES:
                // Each response dismisses the progress bar shown for its own request.
                dismissProgressBar();
                handleAllSeriesResponse(webRequest);
                break;

            case WebRequestConstants.ID_SERIES_LEADERBOARD:
                dismissProgressBar();
               handleSeriesLeaderBoardResponse(webRequest);
            break;
        }
    }

    private void handleSeriesLeaderBoardResponse(WebRequest webRequest) {
        SeriesLeaderboardResponsModel responseModel = webRequest.getResponsePojo(SeriesLeaderboardResponsModel.class);
        // On success the shared list is rebuilt and handed to the adapter, which redraws all rows.
        if(responseModel != null && responseModel.getData() != null){
            seriesLeaderboardModelList.clear();
            seriesLeaderboardModelList.addAll(responseModel.getData());
            if(adapter != null){
                adapter.setList(seriesLeaderboardModelList);
            }
        }else{
            // not shown, so the same series can be submitted again
            seriesName = "";
        }
    }

    private void handleAllSeriesResponse(WebRequest webRequest) {
        AllSeriesResponseModel responseModel = webRequest.getResponsePojo(AllSeriesResponseModel.class);
        if(responseModel != null && responseModel.getData() != null){
            // Both lists are rebuilt together so seriesNameList stays index-aligned with
            // seriesModelList.
            seriesModelList.clear();
            seriesNameList.clear();
            seriesModelList.addAll(responseModel.getData());
            for(int i=0;i<seriesModelList.size();i++){
                seriesNameList.add(seriesModelList.get(i).getSeriesname());
            }
            // Suggestions are attached only when at least one series came back, so an empty result
            // keeps any earlier suggestions.
            if(seriesNameList != null && seriesNameList.size() >0 ){
                setAutoComleteView();
            }
        }
    }

    private void setAutoComleteView() {
        if(seriesNameList != null && seriesNameList.size() >0 ) {
            // The ArrayAdapter wraps seriesNameList itself rather than a copy of it.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, seriesNameList);
            // A threshold of 1 shows suggestions after the first typed character.
            autoCompleteTextView.setThreshold(1);
            autoCompleteTextView.setAdapter(adapter);
        }
    }
}
