/*
 * Fetches inquiry dropdown options (reasons and countries) and answers from a remote service and
 * hands them to the UI through the bus. Each option request goes out asynchronously through a
 * lazily built Retrofit service. Its success callback turns the raw item maps into DropdownOption
 * lists, saves the resulting event as JSON in KeyValueAdaptor, and posts the same event. The
 * public getters start a fresh load and return at once with whatever an earlier load saved, so
 * callers should also listen for the bus event. Answers are never cached, and each answer request
 * ends in an InquiryAnswerAvailableEvent.
 */
package com.norvofen.common.custom.deshpradesh;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.norvofen.common.HamroApplication;
import com.norvofen.common.news.model.NewsCollection;
import com.norvofen.common.news.model.Story;
import com.norvofen.common.sync.KeyValueAdaptor;
import com.norvofen.common.util.AppConfig;
import com.norvofen.common.util.BusProvider;
import com.norvofen.common.util.GsonConverterWithGzip;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class InquiryDataService {
    public static final String INQUIRY_REASON = "inquiry-reason";
    public static final String INQUIRY_COUNTRY = "inquiry-country";
    private static InquiryDataService mInstance;
    private static final String inquiry_reason_key = "deshpradesh_inquiry_reason_key";
    private static final String inquiry_country_key = "deshpradesh_inquiry_country_key";
    /**
     * Static, so every instance shares it. It is built once, by whichever instance first calls
     * getService, using that instance's interceptor.
     */
    static DeshPradeshNeedyService sService;
    /**
     * Runs on each request of the service and adds a User-Agent header and a gzip Accept-Encoding
     * header.
     */
    RequestInterceptor requestInterceptor = new RequestInterceptor() {
        @Override
        public void intercept(RequestFacade request) {
            request.addHeader("User-Agent", "Retrofit-Sample-App");
            request.addHeader("Accept-Encoding", "gzip");
        }
    };


    private InquiryDataService() {

    }

    /**
     * Lazy singleton: the first call creates the instance, and later calls return that same
     * instance.
     */
    public static InquiryDataService getInstance() {
        if (mInstance == null) {
            mInstance = new InquiryDataService();
        }
        return mInstance;
    }

    /**
     * Builds the Retrofit adapter on first use, with the header interceptor and the Gson-based
     * converter, and then reuses the created service.
     */
    private DeshPradeshNeedyService getService() {
        if (sService == null) {
            RestAdapter restAdapter = new RestAdapter.Builder().setRequestInterceptor(requestInterceptor)
                    .setConverter(new GsonConverterWithGzip(new Gson()))
                    .setEndpoint(AppConfig.url("https://sellavel.com/")).build();
            sService = restAdapter.create(DeshPradeshNeedyService.class);

        }
        return sService;
    }

    private void loadInquiryCountries() {
        Callback<InquiryModel> inquiryModelCallback = new Callback<InquiryModel>() {
            @Override
            public void success(InquiryModel inquiryModel, Response response) {
                List<DropdownOption> options = new LinkedList<>();
                // A null model, null items or an empty item list ends here: nothing is stored or
                // posted, and the cached countries stay as they were.
                if (inquiryModel != null && inquiryModel.getItems() != null && inquiryModel.getItems().size() > 0) {
                    for (Map<String, String> country : inquiryModel.getItems()) {

                        // Each item map needs non-empty "id" and "country" entries. For example,
                        // {"id":"5","country":"A"} becomes an option with id 5 and value A, while
                        // {"id":"","country":"A"} or a map with no "country" key is dropped.
                        String id = country.containsKey("id") ? country.get("id") : null;
                        String value = country.containsKey("country") ? country.get("country") : null;
                        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(value)) {
                            DropdownOption option = new DropdownOption();
                            option.setId(id);
                            option.setValue(value);
                            options.add(option);
                        }
                    }

                    // This is reached whenever the list had items, even if every item was dropped,
                    // so an event with an empty option list can overwrite the cache.
                    InquiryDropDownOptionsAvailableEvent inquiryDropDownOptionsAvailableEvent = new InquiryDropDownOptionsAvailableEvent(INQUIRY_COUNTRY, options);
                    new KeyValueAdaptor(HamroApplication.getAppContext()).put(inquiry_country_key, new Gson().toJson(inquiryDropDownOptionsAvailableEvent));
                    BusProvider.getUIBusInstance().post(inquiryDropDownOptionsAvailableEvent);

                }
            }

            // Network and parse failures are ignored: no event is posted and the cache is left
            // untouched.
            @Override
            public void failure(RetrofitError error) {

            }
        };
        getService().listInquiryOptions(INQUIRY_COUNTRY, inquiryModelCallback);
    }

    /**
     * Same flow as loadInquiryCountries, except that it reads the "reason" key, tags the event
     * INQUIRY_REASON and caches it under the reason key.
     */
    private void loadInquiryReasons() {
        Callback<InquiryModel> inquiryModelCallback = new Callback<InquiryModel>() {
            @Override
            public void success(InquiryModel inquiryModel, Response response) {

                List<DropdownOption> options = new LinkedList<>();
                if (inquiryModel != null && inquiryModel.getItems() != null && inquiryModel.getItems().size() > 0) {
                    for (Map<String, String> item : inquiryModel.getItems()) {

                        String id = item.containsKey("id") ? item.get("id") : null;
                        String value = item.containsKey("reason") ? item.get("reason") : null;
                        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(value)) {
                            DropdownOption option = new DropdownOption();
                            option.setId(id);
                            option.setValue(value);
                            options.add(option);
                        }
                    }

                    InquiryDropDownOptionsAvailableEvent inquiryDropDownOptionsAvailableEvent = new InquiryDropDownOptionsAvailableEvent(INQUIRY_REASON, options);
                    new KeyValueAdaptor(HamroApplication.getAppContext()).put(inquiry_reason_key, new Gson().toJson(inquiryDropDownOptionsAvailableEvent));
                    BusProvider.getUIBusInstance().post(inquiryDropDownOptionsAvailableEvent);
                }

            }

            @Override
            public void failure(RetrofitError error) {

            }
        };

        getService().listInquiryOptions(INQUIRY_REASON, inquiryModelCallback);
    }

    /**
     * Requests the answer for one reason and country pair; the result reaches the UI only as an
     * InquiryAnswerAvailableEvent.
     */
    public void getInquiryAnswer(String selectedReason, String selectedCountry) {

        Callback<NewsCollection> callback = new Callback<NewsCollection>() {
            @Override
            public void success(NewsCollection newsCollection, Response response) {
                try {
                    // Only the first story is used. A null collection, null items or an empty list
                    // throws, and the catch below then posts an event with an empty title and
                    // empty content.
                    Story story = newsCollection.getItems().get(0);
                    BusProvider.getUIBusInstance().post(new InquiryAnswerAvailableEvent(story.getTitle(), story.getCompleteContent()));
                } catch (Exception e){
                    BusProvider.getUIBusInstance().post(new InquiryAnswerAvailableEvent("", ""));
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // When the request fails, the UI gets a fixed "Error" title and an HTML bold error
                // body.
                BusProvider.getUIBusInstance().post(new InquiryAnswerAvailableEvent("Error", "<b>Error</b>"));
            }

        };
        getService().getInquiryAnswer(selectedReason, selectedCountry, callback);
    }

    /**
     * The method does not wait for the load it has just started. It returns what an earlier
     * successful load saved, or null if nothing is saved yet; the fresh options arrive later
     * through the bus.
     */
    public InquiryDropDownOptionsAvailableEvent getInquiryCountries() {
        loadInquiryCountries();
        String ret = new KeyValueAdaptor(HamroApplication.getAppContext()).getValue(inquiry_country_key);
        if (!TextUtils.isEmpty(ret)) {
            return new Gson().fromJson(ret, InquiryDropDownOptionsAvailableEvent.class);
        } else {
            return null;
        }
    }

    /**
     * Same behaviour as getInquiryCountries, applied to the reasons request and the reason cache
     * key.
     */
    public InquiryDropDownOptionsAvailableEvent getInquiryReasons() {
        loadInquiryReasons();
        String ret = new KeyValueAdaptor(HamroApplication.getAppContext()).getValue(inquiry_reason_key);
        if (!TextUtils.isEmpty(ret)) {
            return new Gson().fromJson(ret, InquiryDropDownOptionsAvailableEvent.class);
        } else {
            return null;
        }
    }


}
