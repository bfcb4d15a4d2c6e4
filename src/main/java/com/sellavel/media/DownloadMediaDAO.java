/*
 * Keeps a JSON list of downloaded media entries in meta.json inside an app-private folder and
 * serves it from an in-memory cache. getAll parses the file only when the dirty flag is set or
 * nothing is cached. Both persist overloads rewrite the whole file and set dirty again, so the
 * next read reloads from disk. ifDownloadedAlready builds a list of original media IDs from the
 * cached model. Reads and writes lock on the class object.
 */
package com.sellavel.media;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.norvofen.common.HamroApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class DownloadMediaDAO {
    private static final String DIRECTORY = "ujyaalo";
    private static final String FILENAME = "meta.json";

    private static DownloadMediaDAO mInstance;

    private DownloadedMediaModel downloadedMediaModelCache;
    private List<String> downloadedIDCache;

    /**
     * Starts true so the first getAll reads meta.json from disk; persist sets it again so the next
     * getAll rereads what was just written.
     */
    private boolean dirty = true;

    private DownloadMediaDAO() {

    }

    public static DownloadMediaDAO getInstance() {
        if (mInstance == null) {
            mInstance = new DownloadMediaDAO();
        }
        return mInstance;
    }

    /**
     * Resolves the ujyaalo folder under the app's internal files directory, creating it if absent;
     * the mkdir result is not checked, so the returned File may not exist. DownloadService also
     * writes downloaded audio into this folder.
     */
    public static File getDirectory() {
        File dir = new File(HamroApplication.getAppContext().getFilesDir(), DIRECTORY);

        if (!dir.exists()) {
            try {
                dir.mkdir();
            } catch (SecurityException ex) {

            }
        }

        return dir;

    }

    /**
     * Rebuilds the text line by line and ends each line with a newline, so a file with at least
     * one line never yields an empty string.
     */
    private String readFile(File input) throws IOException {
        Scanner sc = new Scanner(input);
        StringBuffer entireFileText = new StringBuffer();
        while (sc.hasNextLine()) {
            entireFileText.append(sc.nextLine() + "\n");
        }
        sc.close();

        return entireFileText.toString();
    }

    /**
     * Serializes the whole model and overwrites meta.json, since FileWriter is opened without
     * append; an IOException is printed and swallowed, so callers cannot tell that the write
     * failed.
     */
    private void saveToFile(DownloadedMediaModel feed) {
        try {
            String json = new Gson().toJson(feed);
            File file = new File(getDirectory().getAbsoluteFile(), FILENAME);
            if (!file.exists()) {
                file.createNewFile();
            }
            FileWriter fileWriter = new FileWriter(file.getAbsoluteFile());
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(json);
            bufferedWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the cached model when clean, otherwise parses meta.json under the class lock. It
     * returns null when the file is missing, has no lines or cannot be read. A successful parse
     * also drops the ID cache so ifDownloadedAlready rebuilds it from the new model.
     */
    public DownloadedMediaModel getAll() {
        if (!dirty && downloadedMediaModelCache != null) {
            return downloadedMediaModelCache;
        }

        // The repeated check inside the lock lets a thread that waited here reuse the model
        // another thread has just loaded.
        synchronized (DownloadMediaDAO.class) {
            //Check again
            if (!dirty && downloadedMediaModelCache != null) {
                return downloadedMediaModelCache;
            }

            File file = new File(getDirectory().getAbsoluteFile(), FILENAME);
            if (file.exists()) {
                String jsonString = null;
                try {
                    jsonString = readFile(file);
                    if (TextUtils.isEmpty(jsonString)) {
                        return null;
                    }

                    DownloadedMediaModel model = new Gson().fromJson(jsonString, DownloadedMediaModel.class);
                    downloadedMediaModelCache = model;
                    downloadedIDCache = null;
                    dirty = false;

                    return model;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * Compares the key against the "oriKey" values of stored entries, which hold each media ID as
     * it was before saving replaced it. The ID list is rebuilt when it is missing or the store is
     * dirty. A missing or empty store answers false without building the list.
     */
    public boolean ifDownloadedAlready(String key) {
        if (downloadedIDCache == null || dirty) {
            DownloadedMediaModel model = getAll();
            if (model == null) {
                return false;
            }
            if(model.getItems().size() == 0){
                return false;
            }

            downloadedIDCache = new ArrayList<>();
            for (Map<String, String> meta : model.getItems()) {
                if (meta.containsKey("oriKey")) {
                    downloadedIDCache.add(meta.get("oriKey"));
                }
            }
        }
        if (downloadedIDCache.contains(key)) {
            return true;
        }
        return false;
    }

    /**
     * The given model becomes the entire contents of meta.json, replacing all earlier entries.
     */
    public void persist(DownloadedMediaModel model) {
        synchronized (DownloadMediaDAO.class) {
            saveToFile(model);
            dirty = true;
        }
    }

    /**
     * Appends one entry to the stored list and rewrites the file; the nested getAll and persist
     * calls take the same class lock again, which Java monitors allow. When nothing is stored yet,
     * a new list is started.
     */
    public void persist(Map<String, String> downloadedModel) {
        synchronized (DownloadMediaDAO.class) {
            DownloadedMediaModel downloadedMediaModel = getAll();
            if (downloadedMediaModel == null) {
                downloadedMediaModel = new DownloadedMediaModel();
                downloadedMediaModel.setItems(new ArrayList<Map<String, String>>());
            }
            List<Map<String, String>> data = downloadedMediaModel.getItems();
            data.add(downloadedModel);

            persist(downloadedMediaModel);
        }
    }

}
