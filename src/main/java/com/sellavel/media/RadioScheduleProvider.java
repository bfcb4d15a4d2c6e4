/*
 * Turns the stored JSON list of radio programs into per-weekday schedules sorted by start time,
 * and works out what is playing now and what comes next. initDailySchedule reloads from the
 * key-value store when the dirty flag is set or nothing is loaded. The two Runnable tasks run that
 * work through Tasks and post results on the UI bus. init must be called to register for sync
 * events: when a sync includes KEY, the flag is set and both tasks run again.
 */
package com.sellavel.media;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvofen.common.HamroApplication;
import com.norvofen.common.nepcal.NepaliDate;
import com.norvofen.common.sync.KeyValueAdaptor;
import com.norvofen.common.sync.event.KeyValueSyncCompleteEvent;
import com.norvofen.common.util.BusProvider;
import com.norvofen.common.util.LogUtils;
import com.norvofen.common.util.Tasks;
import com.squareup.otto.Subscribe;
import com.sellavel.entity.NoProgramScheduleEvent;
import com.sellavel.entity.ProgramSchedule;
import com.sellavel.entity.RadioProgram;
import com.sellavel.entity.UpcomingPrograms;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class RadioScheduleProvider {
    private static final String TAG = "RadioScheduleProvider";
    public final static String KEY = "radioStation_ujyaalo_programs";
    private List<RadioProgram> mRadioPrograms;
    /**
     * Starts true so the first initDailySchedule reads the store; onSyncSuccess sets it again when
     * fresh data arrives.
     */
    private AtomicBoolean isDirty = new AtomicBoolean(true);
    private ConcurrentHashMap<Integer, List<ProgramSchedule>> mDailySchedules;
    private static RadioScheduleProvider instance = new RadioScheduleProvider();
    /**
     * Caps the upcoming list; today's remaining programs come first and tomorrow's fill any spare
     * places.
     */
    private static int MAX_UPCOMING = 10;
    /**
     * Orders schedules by start time in minutes after midnight, ascending.
     */
    private Comparator<ProgramSchedule> mComparator = new Comparator<ProgramSchedule>() {
        @Override
        public int compare(ProgramSchedule o1, ProgramSchedule o2) {
            return Integer.valueOf(o1.getStartTimeAsMinFromMidNight()).compareTo(Integer.valueOf(o2.getStartTimeAsMinFromMidNight()));
        }
    };

    private RadioScheduleProvider() {

    }

    /**
     * Builds one ProgramSchedule per start/end pair, matched by index; if the lists differ in
     * length, the extra times are ignored. Day index j receives the program when days[j] is 1, so
     * {0,1,0,0,0,1,0} adds it under keys 1 and 5. A new day list is a copy, so later addAll calls
     * don't alter another program's list. Each day list is then sorted by start time.
     */
    private ConcurrentHashMap<Integer, List<ProgramSchedule>> convertToSchedule(List<RadioProgram> radioPrograms) {
        ConcurrentHashMap<Integer, List<ProgramSchedule>> dailySchedule = new ConcurrentHashMap<>(7);
        for (int i = 0; i < radioPrograms.size(); i++) {
            RadioProgram program = radioPrograms.get(i);
            List<String> starttimes = program.getStarttimes();
            List<String> endtimes = program.getEndtimes();
            List<ProgramSchedule> schedules = new ArrayList<>();
            for (int j = 0; j < starttimes.size() && j < endtimes.size(); j++) {
                ProgramSchedule schedule = new ProgramSchedule(program.getProgram(), program.getRj(), starttimes.get(j),
                        endtimes.get(j));
                schedules.add(schedule);
            }
            int[] days = program.getDays();
            for (int j = 0; j < days.length; j++) {
                if (days[j] == 1) {
                    List<ProgramSchedule> todaySchedules = dailySchedule.get(j);
                    if (todaySchedules == null) {
                        todaySchedules = new ArrayList<>(schedules);
                        dailySchedule.put(j, todaySchedules);
                    } else {
                        todaySchedules.addAll(schedules);
                    }
                }

            }
        }

        for (Map.Entry<Integer, List<ProgramSchedule>> entry : dailySchedule.entrySet()) {
            Collections.sort(entry.getValue(), mComparator);
        }

        return dailySchedule;
    }

    public static RadioScheduleProvider getInstance() {
        return instance;
    }

    /**
     * Never returns null: a missing or empty value, or JSON that parses to null, gives an empty
     * map.
     */
    private ConcurrentHashMap<Integer, List<ProgramSchedule>> getScheduleFromDB() {
        KeyValueAdaptor adaptor = new KeyValueAdaptor(HamroApplication.getAppContext());
        String json = adaptor.getValue(KEY);
        ConcurrentHashMap<Integer, List<ProgramSchedule>> schedules = null;
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            Type listType = new TypeToken<List<RadioProgram>>() {
            }.getType();

            List<RadioProgram> radioPrograms = gson.fromJson(json, listType);

            if (radioPrograms != null) {
                schedules = convertToSchedule(radioPrograms);
            }

        }

        if (schedules == null) {
            schedules = new ConcurrentHashMap<>(7);
        }

        return schedules;
    }

    /**
     * Returns null only when today has no schedule, even if tomorrow has some. At 14:30 the
     * current minute is 870. A 870–900 slot becomes currentPlaying, and with overlapping slots the
     * later one in the list wins. A slot starting at 900 is added as upcoming, and the list stops
     * at MAX_UPCOMING.
     */
    private UpcomingPrograms getUpcomingPrograms() {
        initDailySchedule();
        int today = NepaliDate.getToday().getDayOfWeek();
        List<ProgramSchedule> todaySchedules = mDailySchedules.get(today);

        if (todaySchedules == null) {
            return null;
        }

        int[] HHMM = NepaliDate.getHourAndMinute();
        int currentTimeAsMinFromMidNight = HHMM[0] * 60 + HHMM[1];
        List<ProgramSchedule> upcomingPrograms = new ArrayList<>(MAX_UPCOMING);

        ProgramSchedule currentPlaying = null;

        for (int i = 0; i < todaySchedules.size(); i++) {
            ProgramSchedule schedule = todaySchedules.get(i);
            if (currentTimeAsMinFromMidNight >= schedule.getStartTimeAsMinFromMidNight()
                    && currentTimeAsMinFromMidNight < schedule.getEndTimeAsMinFromMidNight()) {
                currentPlaying = schedule;
            } else if (schedule.getStartTimeAsMinFromMidNight() >= currentTimeAsMinFromMidNight) {
                upcomingPrograms.add(todaySchedules.get(i));
                if (upcomingPrograms.size() >= MAX_UPCOMING) {
                    break;
                }
            }
        }

        if (upcomingPrograms.size() < MAX_UPCOMING) {
            // Wraps the last day to the first: 6 becomes 0.
            int tomorrow = (today + 1) % 7;
            List<ProgramSchedule> tomorrowSchedules = mDailySchedules.get(tomorrow);
            if (tomorrowSchedules != null) {
                for (int i = 0; i < tomorrowSchedules.size() && upcomingPrograms.size() < MAX_UPCOMING; i++) {
                    upcomingPrograms.add(tomorrowSchedules.get(i));
                }
            }

        }

        return new UpcomingPrograms(currentPlaying, upcomingPrograms);
    }

    /**
     * Replaces the whole map from the store and clears the dirty flag, so readers get either the
     * old map or the new one.
     */
    private void initDailySchedule() {
        if (isDirty.get() || mDailySchedules == null) {
            synchronized (RadioScheduleProvider.class) {
                mDailySchedules = getScheduleFromDB();
                isDirty.set(false);
            }
        }
    }

    /**
     * Null until initDailySchedule has run once.
     */
    public ConcurrentHashMap<Integer, List<ProgramSchedule>> getDailySchedules() {
        return mDailySchedules;
    }

    public void init() {
        BusProvider.getUIBusInstance().register(this);
    }

    public void loadRadioSchedule() {
        Tasks.execute(new FetchProgramScheduleTask());
    }

    public void loadUpcomingPrograms() {
        Tasks.execute(new UpcomingEventFetchTask());
    }

    /**
     * Ignores syncs that do not include KEY. Setting the flag first makes both queued tasks reload
     * from the store.
     */
    @Subscribe
    public void onSyncSuccess(KeyValueSyncCompleteEvent event) {
        LogUtils.LOGD(TAG, "on sync sucess" + event.getKeys());
        if (event.getKeys().contains(KEY)) {
            isDirty.set(true);
            loadRadioSchedule();
            loadUpcomingPrograms();
        }
    }

    private static class FetchProgramScheduleTask implements Runnable {
        public void run() {
            RadioScheduleProvider.getInstance().initDailySchedule();
            BusProvider.getUIBusInstance().post(RadioScheduleProvider.getInstance().getDailySchedules());
        }

    }

    /**
     * Posts NoProgramScheduleEvent when today has no schedule, otherwise the UpcomingPrograms
     * result.
     */
    private static class UpcomingEventFetchTask implements Runnable {
        public void run() {
            UpcomingPrograms upcomingPrograms = RadioScheduleProvider.getInstance().getUpcomingPrograms();
            if (upcomingPrograms == null) {
                BusProvider.getUIBusInstance().post(new NoProgramScheduleEvent());
                return;
            }

            BusProvider.getUIBusInstance().post(upcomingPrograms);
        }

    }
}
