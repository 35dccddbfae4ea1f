/*
 * Lets the user name, describe and sign a filter, then saves it. The filter is either new, built
 * from the current preview, or, when the WHERE extra is MANAGER, an edit of an existing one. The
 * save button runs validateInputs, then either passes uploadParams to FilterManager.processRequest
 * with filterCallback attached or updates the stored filter directly. With the market-share toggle
 * on, small JPEG copies of the before/after images are written to the cache folder and sent with
 * FilterApi.requestNewFilter; the reply comes back through onError, which may give the filter a
 * server id and rename its images. The fields localSaveSuccess, uploading and the two
 * upload-failed flags carry state between these steps, and showResultAndFinish reads them to pick
 * the toast, undo a failed new filter and close the screen.
 */
package com.obrara.mhm.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obrara.mhm.Global;
import com.obrara.mhm.R;
import com.obrara.mhm.filter.FilterCallback;
import com.obrara.mhm.filter.FilterData;
import com.obrara.mhm.filter.FilterManager;
import com.obrara.mhm.filter.FilterRequest;
import com.obrara.mhm.http.ErrorListener;
import com.obrara.mhm.http.RequestManager;
import com.obrara.mhm.network.api.FilterApi;
import com.obrara.mhm.log.Logger;
import com.obrara.mhm.parser.FilterListParser;
import com.obrara.mhm.storage.ImageFileManager;
import com.obrara.mhm.view.ClearableEditText;
import com.obrara.mhm.view.CustomTypefaceButton;
import com.obrara.mhm.view.ImageRatioLayout;
import com.obrara.mhm.view.OnOffToggleButton;
import com.obrara.mhm.view.SpinnerHeaderListener;
import com.obrara.mhm.view.SpinnerHeaderView;
import com.obrara.mhm.view.ToastManager;

import java.io.File;
import java.util.List;
import java.util.UUID;

/**
 * 필터 저장 액티비티
 */
public class FilterSaveActivity extends BaseActivity implements ErrorListener,
        SpinnerHeaderListener {

    final String logTag = FilterSaveActivity.class.getSimpleName();

    private SpinnerHeaderView headerView;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    /**
     * Value of the WHERE extra; "MANAGER" selects the edit path throughout the class, and any
     * other value, null included, selects the new-filter path.
     */
    private String source;
    /**
     * Built in initFilterData; its filterData is the filter being saved and is filled in place by
     * validateInputs, saveLocalFilter and the upload result.
     */
    private FilterRequest uploadParams;

    private ClearableEditText descriptionInput;

    private Bitmap originalBitmap;
    private Bitmap filterBitmap;
    private ImageRatioLayout oriPreviewLayout;
    private ImageRatioLayout filterPreviewLayout;
    /**
     * Set only on the new-filter path from the "SIGNATURE" preference; on the edit path it stays
     * null.
     */
    private String savedSignature;

    /**
     * Outcome flag shared by the save, upload and image-sync steps; showResultAndFinish takes it
     * as the final verdict.
     */
    private boolean localSaveSuccess = false;

    /**
     * Receives the server reply to requestNewFilter; onError reads filterInfo from it, so a fresh
     * one is created before each upload.
     */
    private FilterListParser newFilterParser;

    /**
     * Set in onError from the failing request id to choose a specific toast; showResultAndFinish
     * clears whichever one it reports.
     */
    private boolean nameUploadFailed = false;
    private boolean signUploadFailed = false;
    /**
     * True once an upload has started; tells showResultAndFinish to undo a new filter and to use
     * the upload failure messages.
     */
    private boolean uploading = false;

    private ImageView originalImageView;
    ImageView filterImageView;
    ClearableEditText signatureInput;
    ClearableEditText filterNameInput;
    CustomTypefaceButton saveButton;
    LinearLayout shareNoticeLayout;
    OnOffToggleButton marketShareToggle;

    /**
     * Original text colours of the save button, kept so they can be restored after it was greyed
     * with a fixed colour.
     */
    ColorStateList saveButtonTextColors;

    /**
     * 서버 업로드 시 사용할 UUID를 반환한다.<br>
     * 기존 생성되어있는 값이 있으면 가져오고 없으면 생성해서 preference에 저장한 뒤 가져온다.
     */
    public static String getOrCreateUuid(Context context) {
        // A missing key yields the empty default, so length zero means no id has been stored yet.
        String uuid = PreferenceManager.getDefaultSharedPreferences(context).getString("UUIDKEY", "");
        if (uuid.length() == 0) {
            uuid = UUID.randomUUID().toString();

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                    .edit();
            editor.putString("UUIDKEY", uuid);
            // commit writes synchronously, so the new id is persisted before it is returned and
            // every later call reuses it.
            editor.commit();
        }
        return uuid;
    }

    /**
     * Runs after the server assigns an id: copies local_<localId>_before/after.jpg to
     * server_<serverId>_before/after.jpg in the filter image folder and checks both copies. On
     * success it moves the reply's image URLs into the filter, replaces it in FilterManager and in
     * the bookmarks, then deletes the local files. On failure it removes the filter and both
     * server copies. Either way it sets localSaveSuccess.
     */
    private void syncLocalImages(int localId, FilterListParser loadFilterListParser) {

        String local_before = "local_" + localId + "_before.jpg";
        File localBeforeFile = ImageFileManager.getInstance(this).getFilterImageFile(local_before);
        String server_before = ImageFileManager.getInstance(this).getFilterImageFolderPath()
                + File.separator + "server_" + loadFilterListParser.filterInfo.mServerId
                + "_before.jpg";
        ImageFileManager.getInstance(this).copyFile(localBeforeFile, server_before);
        // Success is judged by whether the target file exists afterwards.
        boolean copyResult1 = ImageFileManager.getInstance(this).fileExists(server_before);

        String local_after = "local_" + localId + "_after.jpg";
        File localAfterFile = ImageFileManager.getInstance(this).getFilterImageFile(local_after);
        String server_after = ImageFileManager.getInstance(this).getFilterImageFolderPath()
                + File.separator + "server_" + loadFilterListParser.filterInfo.mServerId
                + "_after.jpg";
        ImageFileManager.getInstance(this).copyFile(localAfterFile, server_after);
        boolean copyResult2 = ImageFileManager.getInstance(this).fileExists(server_after);

        // The next steps leave bResult true only when both copies exist. Trace: (true,true) stays
        // true; (true,false) and (false,true) turn true and are then reset by the mismatch check;
        // (false,false) stays false.
        boolean bResult = copyResult1;
        if (copyResult2) {
            bResult = bResult || copyResult2;
        }
        if (bResult == true && copyResult1 != copyResult2) {
            bResult = false;
        }

        if (bResult != true) {

            // 둘중에 하나 카피 실패한 경우

            List<FilterData> myFilters = FilterManager.getInstance(this).getMyFilters();
            // Walks from the end and stops at the first filter with this local id, so at most one
            // entry is removed.
            for (int i = myFilters.size() - 1; i >= 0; i--) {
                if (myFilters.get(i).mLocalId == localId) {
                    FilterManager.getInstance(this).removeFilter(myFilters.get(i), "myFilter");
                    break;
                }
            }

            // Either server copy may exist at this point, so both are removed.
            new File(server_before).delete();
            new File(server_after).delete();
            localSaveSuccess = false;

        } else {
            // 둘다 카피가 성공한 경우

            List<FilterData> myFilters = FilterManager.getInstance(this).getMyFilters();
            for (int i = myFilters.size() - 1; i >= 0; i--) {
                if (myFilters.get(i).mLocalId == localId) {

                    // 이미지 업데이트
                    uploadParams.filterData.mOriginImageURL = loadFilterListParser.filterInfo.mOriginImageURL;
                    uploadParams.filterData.mFilterImageURL = loadFilterListParser.filterInfo.mFilterImageURL;

                    FilterManager.getInstance(this).replaceFilter(uploadParams.filterData);

                    // The bookmark flag is read from the stored entry, not from
                    // uploadParams.filterData.
                    if (myFilters.get(i).mBookmark) {
                        List<FilterData> bookmarks = FilterManager.getInstance(this)
                                .getBookmarks();

                        for (int j = bookmarks.size() - 1; j >= 0; j--) {
                            if (bookmarks.get(j).mLocalId == localId) {
                                FilterManager.getInstance(this).getBookmarks().set(j, uploadParams.filterData);
                                break;
                            }
                        }
                    }
                    break;
                }
            }

            // Local files are deleted only once both server-named copies exist.
            localBeforeFile.delete();
            localAfterFile.delete();

            localSaveSuccess = true;
        }
    }

    /**
     * Builds uploadParams from the intent extras; must run before initViews, which reads source,
     * the bitmaps and filterData.
     */
    private void initFilterData() {
        uploadParams = new FilterRequest();

        uploadParams.requestType = Global.PREVIEW_TYPE;
        uploadParams.previewOnly = false;
        // filterCallback is declared further down, but as an instance field initializer it is
        // already set when onCreate runs.
        uploadParams.callback = filterCallback;
        uploadParams.saveResult = true;

        Bundle extrasBundle = getIntent().getExtras();
        source = extrasBundle.getString("WHERE");

        if ("MANAGER".equals(source)) {
            // On the edit path the preview bitmap is shown as the original and the thumbnail as
            // the filtered image; the whole FilterData comes from the extras.
            originalBitmap = FilterManager.getInstance(this).getPreviewBitmap();
            filterBitmap = FilterManager.getInstance(this).getThumbnailBitmap();

            uploadParams.filterData = (FilterData) extrasBundle.getSerializable("FILTER_DATA");
        } else {
            // With no current image name there is nothing to save, so the user is sent home and
            // the activity is finished.
            if (FilterManager.getInstance(this).getImageName() == null) {
                goHome();
                finish();
            }

            filterBitmap = FilterManager.getInstance(this).getPreviewBitmap();

            // Only the filter settings are taken from the extras into a fresh FilterData; title,
            // description, signature and local id are filled in later.
            FilterData addFilter = new FilterData();
            addFilter.mFilter = ((FilterData) extrasBundle.getSerializable("FILTER_DATA")).mFilter;
            uploadParams.filterData = addFilter;
        }
        uploadParams.filterData.mMyFilter = true;

    }

    /**
     * 뷰 설정
     */
    private void initViews() {
        // Signatures live in the private "MHM" file, separate from the default preferences that
        // hold the UUID.
        prefs = getSharedPreferences("MHM", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        headerView = (SpinnerHeaderView) findViewById(R.id.TitleLayout);
        headerView.setClickListeners(false, true, true);
        headerView.setOnClickHeaderListener(this);
        // The save button is found by position, as the fourth child of the header's first child,
        // which must be a RelativeLayout; a change to the header layout breaks this cast.
        saveButton = (CustomTypefaceButton) ((RelativeLayout) headerView.getChildAt(0))
                .getChildAt(3);

        saveButtonTextColors = saveButton.getTextColors();

        marketShareToggle = (OnOffToggleButton) findViewById(R.id.MarketShareToggleBtn);
        marketShareToggle.setSelected(false);
        marketShareToggle.setOnClickListener(shareClickListener);

        shareNoticeLayout = (LinearLayout) findViewById(R.id.ShareNoticeText);
        shareNoticeLayout.setVisibility(View.GONE);

        filterNameInput = (ClearableEditText) findViewById(R.id.FilterNameInput);
        descriptionInput = (ClearableEditText) findViewById(R.id.DescriptionInput);
        signatureInput = (ClearableEditText) findViewById(R.id.SignatureInput);

        oriPreviewLayout = (ImageRatioLayout) findViewById(R.id.ori_preview_item_layout);
        oriPreviewLayout.setPadding(false);
        oriPreviewLayout.setOriginalImage(FilterManager.getInstance(this).getTiltShiftLow());
        filterPreviewLayout = (ImageRatioLayout) findViewById(R.id.filter_preview_item_layout);
        filterPreviewLayout.setPadding(false);
        filterPreviewLayout.setOriginalImage(FilterManager.getInstance(this).getTiltShiftLow());

        originalImageView = (ImageView) findViewById(R.id.OriginalImage);
        // The edit path starts with sharing on and fills every field from the existing filter; the
        // new path only pre-fills the last used signature.
        if ("MANAGER".equals(source)) {
            originalImageView.setImageBitmap(originalBitmap);
            marketShareToggle.setSelected(true);
            shareNoticeLayout.setVisibility(View.VISIBLE);
            filterNameInput.setText(uploadParams.filterData.mTitle);
            descriptionInput.setText(uploadParams.filterData.mDescription);
            signatureInput.setText(uploadParams.filterData.mSignature);
        } else {
            originalImageView.setImageBitmap(FilterManager.getInstance(this)
                    .getTiltShiftLow());
            savedSignature = prefs.getString("SIGNATURE", "");
            signatureInput.setText(savedSignature);
        }

        filterNameInput.addTextChangedListener(nameWatcher);
        signatureInput.addTextChangedListener(signatureWatcher);

        // The button starts enabled only when both name and signature have non-blank text after
        // trimming; otherwise it gets the disabled header colour.
        if (filterNameInput.getText().toString().trim().length() > 0 && signatureInput.getText().toString().trim().length() > 0) {
            saveButton.setEnabled(true);
            saveButton.setTextColor(saveButtonTextColors);
        } else {
            saveButton.setEnabled(false);
            saveButton.setTextColor(getResources().getColor(R.color.text_header_disable));
        }

        filterImageView = (ImageView) findViewById(R.id.ImageFilteringView);

        filterImageView.setImageBitmap(filterBitmap);

        findViewById(R.id.ScrollView).setOnTouchListener(new FilterSaveTouchListener(this));
    }

    /**
     * These listeners are built during construction, before onCreate, so initViews can attach
     * them; each receives this activity.
     */
    private View.OnClickListener shareClickListener = new FilterSaveCheckClickListener(this);

    private TextWatcher signatureWatcher = new FilterSaveTitleWatcher(this);

    private TextWatcher nameWatcher = new FilterSaveNameWatcher(this);

    /**
     * Saves the request's result images under a new local id, then either stores the filter at
     * once or, with sharing on, starts the upload that onError finishes. Package-visible and
     * final, so other classes in this package can call it.
     */
    final void saveLocalFilter() {
        // A fresh local id is taken on each call, so each call makes a new filter entry and new
        // local_<id> file names.
        uploadParams.filterData.mLocalId = FilterManager.getInstance(this).nextLocalId();

        try {
            localSaveSuccess = ImageFileManager.getInstance(this).saveBeforeAfterImages(uploadParams.result,
                    uploadParams.filterData.mLocalId);

            // With sharing on, the filter is not added to the list here; onError adds it once the
            // server reports completion.
            if (marketShareToggle.isSelected() && localSaveSuccess) {
                uploading = true;

                newFilterParser = new FilterListParser();

                String local_before = "local_" + uploadParams.filterData.mLocalId + "_before.jpg";
                String local_after = "local_" + uploadParams.filterData.mLocalId + "_after.jpg";

                // The upload sends smaller re-encoded copies from the cache folder, leaving the
                // full images in the filter folder as they are.
                Bitmap originalBitmap = ImageFileManager.getInstance(this).loadSmallBitmap(
                        ImageFileManager.getInstance(this).getFilterImageFolderPath()
                                + File.separator + local_before);
                Bitmap filteredBitmap = ImageFileManager.getInstance(this).loadSmallBitmap(
                        ImageFileManager.getInstance(this).getFilterImageFolderPath()
                                + File.separator + local_after);

                ImageFileManager.getInstance(this).writeBitmapFile(originalBitmap,
                        ImageFileManager.getInstance(this).getCacheFolderPath() + File.separator + local_before,
                        Bitmap.CompressFormat.JPEG, true);
                ImageFileManager.getInstance(this).writeBitmapFile(filteredBitmap,
                        ImageFileManager.getInstance(this).getCacheFolderPath() + File.separator + local_after,
                        Bitmap.CompressFormat.JPEG, true);

                // No reply handling happens here; the server outcome is handled in onError.
                FilterApi.requestNewFilter(
                        this,
                        newFilterParser,
                        uploadParams.filterData.mTitle,
                        uploadParams.filterData.mDescription,
                        uploadParams.filterData.mSignature,
                        getOrCreateUuid(this),
                        uploadParams.filterData.mFilter.toJsonString(),
                        ImageFileManager.getInstance(this).getCacheFolderPath() + File.separator
                                + "local_" + uploadParams.filterData.mLocalId + "_before.jpg",
                        ImageFileManager.getInstance(this).getCacheFolderPath() + File.separator
                                + "local_" + uploadParams.filterData.mLocalId + "_after.jpg");
            } else if (localSaveSuccess) {
                FilterManager.getInstance(this).addFilter(uploadParams.filterData, "myFilter");
                showResultAndFinish();
            } else {
                showResultAndFinish();
            }
        } catch (Exception e) {
            // The exception is only logged; showResultAndFinish is not reached from this path.
            Logger.logError(logTag, "saveLocalImageFile failed", e);
        }
    }

    /**
     * Last step of every save path: reports the outcome, finishes only on success and hides the
     * progress dialog in every case.
     */
    private void showResultAndFinish() {
        if (localSaveSuccess) {
            ToastManager.show(getApplicationContext(), R.string.filter_save_complete, Toast.LENGTH_LONG);
            finish();
        } else {
            if (uploading) {
                // A new filter that failed to upload is removed together with its local
                // images.
                if (!"MANAGER".equals(source)) {
                    FilterManager.getInstance(this).removeFilter(uploadParams.filterData, "myFilter");

                    ImageFileManager.getInstance(this).deleteFilterImage(
                            "local_" + uploadParams.filterData.mLocalId + "_before.jpg");
                    ImageFileManager.getInstance(this).deleteFilterImage(
                            "local_" + uploadParams.filterData.mLocalId + "_after.jpg");
                }

                // A name failure is reported ahead of a signature failure, and the reported flag
                // is cleared so a retry starts clean.
                if (nameUploadFailed) {
                    ToastManager.show(getApplicationContext(),
                            R.string.upload_fail_and_check_filter_name, Toast.LENGTH_LONG);
                    nameUploadFailed = false;
                } else if (signUploadFailed) {
                    ToastManager.show(getApplicationContext(), R.string.upload_fail_and_check_sign,
                            Toast.LENGTH_LONG);
                    signUploadFailed = false;
                } else {
                    ToastManager.show(getApplicationContext(), R.string.filter_save_fail,
                            Toast.LENGTH_LONG);
                }
                uploading = false;
            } else {
                // No upload was started, so the failure comes from the local image save.
                ToastManager.show(getApplicationContext(), R.string.filter_save_fail, Toast.LENGTH_LONG);
            }
        }
        progressDialog.hide();
    }

    /**
     * Copies the form into filterData and returns true only when the name is non-empty and the
     * signature has non-blank text. The name is checked untrimmed. The signature is stored trimmed
     * while the preference keeps the raw text: input " ab " gives mSignature "ab" and a stored
     * "SIGNATURE" of " ab ".
     */
    private boolean validateInputs() {
        boolean result = false;
        if (filterNameInput.getText().length() != 0) {
            uploadParams.filterData.mTitle = filterNameInput.getText().toString();
            uploadParams.filterData.mDescription = descriptionInput.getText().toString();

            if (signatureInput.getText().length() != 0) {
                String inputsigname = signatureInput.getText().toString();
                String inputsigname_trimed = inputsigname.trim();

                if (!TextUtils.isEmpty(inputsigname_trimed)) {
                    uploadParams.filterData.mSignature = inputsigname_trimed;
                    result = true;

                    // Writes only when the raw text differs from the signature loaded at start;
                    // since savedSignature is null on the edit path, there it always writes.
                    if (!inputsigname.equals(savedSignature)) {
                        prefsEditor.putString("SIGNATURE", inputsigname);
                        prefsEditor.commit();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Callback attached to the preview request; created with this activity at construction.
     */
    FilterCallback filterCallback = new FilterSaveCallback(this);

    /**
     * Receives both outcomes of requestNewFilter. On completion, a successful local save is first
     * added to the user's filters, then FilterManager is asked to assign the server id; when it
     * accepts, syncLocalImages renames the images and sets localSaveSuccess, otherwise the save
     * counts as failed. On failure, request id 8 sets the name flag and 9 the signature flag.
     * Every code ends in showResultAndFinish.
     */
    @Override
    public void onError(String errorCode, int requestId) {
        if (errorCode == "NETWORK_S_NEW_FILTER_REQUSET_COMPLETE") {
            if (localSaveSuccess) {
                FilterManager.getInstance(this).addFilter(uploadParams.filterData, "myFilter");
            }
            if (FilterManager.getInstance(this).assignServerId(uploadParams.filterData,
                    newFilterParser.filterInfo.mServerId)) {
                syncLocalImages(uploadParams.filterData.mLocalId, newFilterParser);

                // syncLocalImages cleared the flag, so the image rename failed; this is only
                // logged, and the toast follows.
                if (!localSaveSuccess) {
                    Logger.log(logTag, getResources().getString(R.string.filter_image_change_id_fail));
                }
            } else {
                localSaveSuccess = false;
            }
        } else if (errorCode == "NETWORK_S_NEW_FILTER_REQUSET_FAIL") {
            if (requestId == 8) {
                localSaveSuccess = false;
                nameUploadFailed = true;
            } else if (requestId == 9) {
                localSaveSuccess = false;
                signUploadFailed = true;
            } else {
                localSaveSuccess = false;
            }
        }
        showResultAndFinish();
    }

    /**
     * The layout must be set before views are looked up, and initFilterData must run before
     * initViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_save_layout);
        initFilterData();
        initViews();
    }

    /**
     * Cancels pending requests registered for this activity, writes the full filter list to
     * storage, then recycles the bitmaps that are still live.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        RequestManager.getInstance().cancelRequests(this);

        ImageFileManager.getInstance(this).saveFilterList(
                FilterManager.getInstance(this).getFilters());
        // The null checks cover originalBitmap, which the new-filter path never sets.
        if (filterBitmap != null && filterBitmap.isRecycled() == false) {
            filterBitmap.recycle();
        }
        if (originalBitmap != null && originalBitmap.isRecycled() == false) {
            originalBitmap.recycle();
        }
    }

    /**
     * Save button handler; nothing happens when validateInputs returns false.
     */
    @Override
    public void onFunctionButtonClick(View view) {
        if (validateInputs()) {
            filterNameInput.hideKeyboard();
            descriptionInput.hideKeyboard();
            signatureInput.hideKeyboard();

            progressDialog.show();

            if ("MANAGER".equals(source)) {
                // Set even when sharing is off; that branch reports success directly, so the flag
                // only matters on an upload failure.
                uploading = true;

                newFilterParser = new FilterListParser();

                // Re-reads the form into filterData before the upload or the local replace.
                uploadParams.filterData.mTitle = filterNameInput.getText().toString();
                uploadParams.filterData.mDescription = descriptionInput.getText().toString();
                uploadParams.filterData.mSignature = signatureInput.getText().toString();

                if (marketShareToggle.isSelected()) {
                    // The edit path keeps the existing local id, so it uploads the images already
                    // stored for this filter.
                    String local_before = "local_" + uploadParams.filterData.mLocalId + "_before.jpg";
                    String local_after = "local_" + uploadParams.filterData.mLocalId + "_after.jpg";

                    Bitmap originalBitmap = ImageFileManager.getInstance(this).loadSmallBitmap(
                            ImageFileManager.getInstance(this).getFilterImageFolderPath()
                                    + File.separator + local_before);
                    Bitmap filteredBitmap = ImageFileManager.getInstance(this).loadSmallBitmap(
                            ImageFileManager.getInstance(this).getFilterImageFolderPath()
                                    + File.separator + local_after);

                    // A failed cache write is only logged; the upload still goes ahead with the
                    // same cache paths.
                    try {
                        ImageFileManager.getInstance(this).writeBitmapFile(originalBitmap,
                                ImageFileManager.getInstance(this).getCacheFolderPath() + File.separator + local_before,
                                Bitmap.CompressFormat.JPEG, true);
                        ImageFileManager.getInstance(this).writeBitmapFile(filteredBitmap,
                                ImageFileManager.getInstance(this).getCacheFolderPath() + File.separator + local_after,
                                Bitmap.CompressFormat.JPEG, true);
                    } catch (Exception e) {
                        Logger.log(logTag, "saveBitmap failed");
                    }

                    FilterApi.requestNewFilter(
                            this,
                            newFilterParser,
                            uploadParams.filterData.mTitle,
                            uploadParams.filterData.mDescription,
                            uploadParams.filterData.mSignature,
                            getOrCreateUuid(this),
                            uploadParams.filterData.mFilter.toJsonString(),
                            ImageFileManager.getInstance(this).getCacheFolderPath() + File.separator
                                    + "local_" + uploadParams.filterData.mLocalId + "_before.jpg",
                            ImageFileManager.getInstance(this).getCacheFolderPath() + File.separator
                                    + "local_" + uploadParams.filterData.mLocalId + "_after.jpg");
                } else {
                    // Without sharing, the edited filter replaces the stored one and its bookmark
                    // entry is replaced to match; no server call is made.
                    FilterManager.getInstance(this).replaceFilter(uploadParams.filterData);
                    if (uploadParams.filterData.mBookmark) {
                        List<FilterData> bookmarks = FilterManager.getInstance(this)
                                .getBookmarks();

                        for (int j = bookmarks.size() - 1; j >= 0; j--) {
                            if (bookmarks.get(j).mLocalId == uploadParams.filterData.mLocalId) {
                                FilterManager.getInstance(this).getBookmarks().set(j, uploadParams.filterData);
                                break;
                            }
                        }
                    }

                    localSaveSuccess = true;
                    showResultAndFinish();
                }
            } else {
                // New-filter path: the preview request runs with saveResult set, and its callback
                // carries the flow onward.
                uploadParams.callback = filterCallback;
                FilterManager.getInstance(this).processRequest(uploadParams, this);
            }
        }
    }

    @Override
    public void onPreviousButtonClick(View view) {
        // Leaves without saving anything.
        finish();
    }

    @Override
    public void onTitleTextClick(View view) {

    }
}
