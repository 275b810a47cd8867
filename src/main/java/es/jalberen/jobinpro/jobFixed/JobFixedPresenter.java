/*
 * Presenter behind both the photo and the signature screens, with one instance per screen.
 * getJobFixed loads the job into jobFixed, whose object id both upload paths need. For photos it
 * keeps four slots in imagesList, fills free slots from picked images, clears them on delete, and
 * on Next uploads the filled slots before calling goToNext. For signatures it uploads the drawn
 * bitmap instead. Every repository callback checks mView first, because dropView sets it to null
 * when the screen is destroyed.
 */
package es.jalberen.jobinpro.jobFixed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;

import com.parse.ParseFile;
import com.parse.ParseObject;

import es.jalberen.jobinpro.data.SashidoData;
import es.jalberen.jobinpro.data.SashidoRepository;
import es.jalberen.jobinpro.resources.Utils;
import es.jalberen.jobinpro.resources.images.MutipleImageSaving;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class JobFixedPresenter implements JobFixedContract.Presenter {

    private final SashidoRepository mRepository;

    /**
     * Replaced by start and set to null by dropView; the methods called from the images screen
     * cast it to ImagesView.
     */
    private JobFixedContract.View mView;

    private ParseObject jobFixed;
    /**
     * Wrapped in an ArrayList because checkImagesNext removes and re-adds entries, which the
     * fixed-size Arrays.asList list would reject.
     */
    private List<String> imagesList = new ArrayList<>(Arrays.asList("EMPTY_PHOTO", "EMPTY_PHOTO", "EMPTY_PHOTO", "EMPTY_PHOTO"));

    JobFixedPresenter(SashidoRepository sashidoRepository, JobFixedContract.View mView) {
        this.mRepository = sashidoRepository;
        this.mView = mView;
    }

    @Override
    public void start(Object view) {
        this.mView = (JobFixedContract.View) view;
    }

    @Override
    public void dropView() {
        this.mView = null;
    }

    @Override
    public void getJobFixed(String idJob) {
        mView.showProgress();
        // A Handler created with no arguments uses the calling thread's Looper, so the lookup
        // starts about 100 ms later on the activity's UI thread.
        new Handler().postDelayed(() -> mRepository.getFixedInfo(idJob, new SashidoData.SearchFirstCallback() {
            @Override
            public void success(ParseObject job) {
                if (mView != null) {
                    // jobFixed is kept only while a view is attached; until then checkImagesNext
                    // reports showError and saveSignature stops early.
                    jobFixed = job;
                    mView.hideProgress();
                }
            }

            @Override
            public void error() {
                if (mView != null) {
                    mView.hideProgress();
                    mView.showError();
                }
            }
        }), 100);
    }

    @Override
    public void getNewImage() {
        if (mView != null) {
            ((JobFixedContract.ImagesView) mView).goToTakePhoto();
        }
    }

    @Override
    public void promptDeleteImage(int adapterPosition) {
        if (mView != null) {
            ((JobFixedContract.ImagesView) mView).promptDeleteImage(adapterPosition);
        }
    }

    @Override
    public void deleteImage(int adapterPosition) {
        // Example: deleting position 0 of ["a","b","EMPTY_PHOTO","EMPTY_PHOTO"] gives
        // ["EMPTY_PHOTO","b","EMPTY_PHOTO","EMPTY_PHOTO"], and the sort then reorders all four
        // entries by natural string order.
        imagesList.set(adapterPosition, "EMPTY_PHOTO");
        Collections.sort(imagesList, String::compareTo);
        ((JobFixedContract.ImagesView) mView).setImages(imagesList);
    }

    @Override
    public void checkImagesNext() {
        if (mView != null) {
            if (jobFixed != null) {
                mView.showProgress();
                int itemSize = 0;
                // Counts the filled slots; with the four starting placeholders and no picks the
                // count is 0, so the images error is shown.
                for (String item : imagesList) {
                    if (!item.equals("EMPTY_PHOTO")) {
                        itemSize++;
                    }
                }
                if (itemSize >= 1) {
                    // This shrinks the list for the upload; the free slots are added back afterwards.
                    imagesList.removeAll(Collections.singletonList("EMPTY_PHOTO"));
                    // saveImages gets a copy, so padding the list back to four below does not
                    // change what is uploaded: with two photos, two files are saved and the list
                    // is again four entries long.
                    saveImages();
                    while (imagesList.size() < 4) {
                        imagesList.add("EMPTY_PHOTO");
                    }
                } else {
                    ((JobFixedContract.ImagesView) mView).showImagesError();
                    // Progress is hidden only on this branch; on the upload branch it stays up
                    // until the repository answers.
                    mView.hideProgress();
                }
            } else {
                mView.showError();
            }
        }
    }

    @Override
    public void checkSignatureNext(Bitmap signatureBitmap) {
        if (mView != null) {
            mView.showProgress();
            if (signatureBitmap != null) {
                ParseFile file = Utils.convertBitmapToParseFile(signatureBitmap);
                saveSignature(file);
            } else {
                mView.hideProgress();
                ((JobFixedContract.SignatureView) mView).showSignatureError();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 200: photo picked in GetImageActivity
        if (resultCode == -1 && requestCode == 200) {
            // The picked image comes back as a String in the "RESULT" extra.
            setImage(data.getStringExtra("RESULT"));
        }
    }

    private void setImage(String newImage) {
        if (mView != null) {
            mView.showProgress();
            if (newImage != null) {
                // Fills the first free slot: ["a","EMPTY_PHOTO","EMPTY_PHOTO","EMPTY_PHOTO"] plus
                // "b" gives ["a","b","EMPTY_PHOTO","EMPTY_PHOTO"]. With no free slot, the image is
                // dropped and the unchanged list is pushed again.
                for (int x = 0; x < imagesList.size(); x++) {
                    if (imagesList.get(x).equals("EMPTY_PHOTO")) {
                        imagesList.set(x, newImage);
                        break;
                    }
                }
                ((JobFixedContract.ImagesView) mView).setImages(imagesList);
            }
            mView.hideProgress();
        }
    }

    private void saveImages() {
        new MutipleImageSaving() {
            @Override
            protected void onPostExecute(List<ParseFile> images) {
                mRepository.saveFixedImages(jobFixed.getObjectId(), images, new SashidoData.RegularCallback() {
                    @Override
                    public void success() {
                        if (mView != null) {
                            mView.hideProgress();
                            // Moves on to the signature screen only after the repository reports
                            // success.
                            mView.goToNext();
                        }
                    }

                    @Override
                    public void error() {
                        if (mView != null) {
                            mView.hideProgress();
                            mView.showError();
                        }
                    }
                });
            }
        }.execute(new ArrayList<>(imagesList));
    }

    private void saveSignature(ParseFile signature) {
        // Also waits 100 ms; jobFixed must already be loaded here, so it is checked first.
        if (jobFixed == null) {
            mView.hideProgress();
            mView.showError();
            return;
        }
        // The progress shown in checkSignatureNext stays up until one of these callbacks hides it.
        new Handler().postDelayed(() -> mRepository.saveFixedSignature(jobFixed.getObjectId(), signature, new SashidoData.RegularCallback() {
            @Override
            public void success() {
                if (mView != null) {
                    mView.hideProgress();
                    mView.goToNext();
                }
            }

            @Override
            public void error() {
                if (mView != null) {
                    mView.hideProgress();
                    mView.showError();
                }
            }
        }), 100);
    }
}
