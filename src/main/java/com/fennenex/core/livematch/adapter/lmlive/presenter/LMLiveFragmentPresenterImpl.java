/*
 * Presents a live league match as a timed "film" of narration messages, driving an
 * LMLiveFragmentView from a LiveMatch and the global LeaguesInfo state. initialize fills shields,
 * names, rosters and connection indicators, then shows a finished-match summary, plays the film,
 * or runs a countdown until prime time. startFilm enriches the narration and hands it to
 * onGetNarration, which computes the tick period, may jump ahead to the elapsed minute, and starts
 * the view timer. Each onTimerUpdate advances a minute clock and moves due messages from a pending
 * list to the front of a shown list; goals pause the timer until onGoalAnimationEnded. When the
 * pending list empties, the match is stored as seen in shared preferences, which later calls read
 * back to switch to summary mode.
 */
package com.fennenex.core.livematch.adapter.lmlive.presenter;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.fennenex.busevents.leagues.OnLiveMatchSeen;
import com.fennenex.core.livematch.model.FirebaseMatchData;
import com.fennenex.core.livematch.model.LeaguePlayer;
import com.fennenex.core.livematch.model.LineUpNarrationMessage;
import com.fennenex.core.livematch.model.LiveMatch;
import com.fennenex.core.livematch.model.NarrationMessage;
import com.fennenex.core.livematch.model.NarrationMessageCoordinates;
import com.fennenex.core.livematch.model.NarrationMessageType;
import com.fennenex.data.Config;
import com.fennenex.data.Lang;
import com.fennenex.data.footballer.Footballer;
import com.fennenex.data.roster.Roster;
import com.fennenex.data.user.UserManager;
import com.fennenex.presenter.BasePresenterImpl;
import com.fennenex.presenter.BaseView;
import com.fennenex.tools.Functions;
import com.fennenex.view.leaguebanner.model.LeaguesInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LMLiveFragmentPresenterImpl extends BasePresenterImpl implements LMLiveFragmentPresenter {

    /**
     * Default tick period in milliseconds, used while stopped and before onGetNarration computes
     * the real period.
     */
    private static final int STEP_MILLIS = 1000;
    private static final int MATCH_DURATION = Config.config_league_live_movie_time;
    /**
     * Bounds the speed level to the range -3..3; each step doubles or halves the tick period.
     */
    private static final int MAX_SPEED_DIFFERENCE = 3;

    private enum FilmStatus {
        STOPPED, PLAYING
    }

    private LMLiveFragmentView view;
    /**
     * Guards startFilm against double starts and gates the speed controls and the restart after a
     * goal animation.
     */
    private FilmStatus filmStatus;
    /**
     * Current timer period in milliseconds, derived from basePeriod and speed.
     */
    private int currentPeriod;
    /**
     * Period at normal speed (speed 0), fixed per film by onGetNarration.
     */
    private int basePeriod;
    /**
     * Film clock in match minutes, advanced by one on each timer tick.
     */
    private int accMinutes;
    private int speed;
    private LiveMatch liveMatch;

    /**
     * Messages not yet shown, in narration order; the head is the next one due.
     */
    private List<NarrationMessage> graphicNSSource;
    /**
     * Messages already shown, newest first, starting from the line-up block.
     */
    private List<NarrationMessage> graphicNSTarget;

    /**
     * The lists start empty and the film stopped; nothing touches the view until setView and
     * initialize run.
     */
    public LMLiveFragmentPresenterImpl(LiveMatch liveMatch) {
        this.liveMatch = liveMatch;
        graphicNSSource = new ArrayList<>();
        graphicNSTarget = new ArrayList<>();
        filmStatus = FilmStatus.STOPPED;
    }

    @Override
    public void setView(BaseView view) {
        super.setView(view);
        // The cast requires the view to implement LMLiveFragmentView, otherwise a
        // ClassCastException is thrown here.
        this.view = (LMLiveFragmentView) view;
    }

    /**
     * Must run after setView, since every step calls the view.
     */
    @Override
    public void initialize() {
        loadResources();
        loadTexts();
        loadRosters();
        // Sets the connection indicators from the current live data before the mode is chosen.
        onRefreshFirebaseMatchData(liveMatch.getFirebaseMatchData());
        view.hideVideoControllers();

        // Summary mode: the match was already seen here, or it is neither prime time nor
        // pre-match, so only the final score and a button to open the controls are shown.
        if(hasToShowVideoControllers()) {
            setFinalScore();
            setEndTimeLabel();
            view.showCheckSummaryButton();
        }else{
            // The connected indicator is forced on for the side whose player id matches the
            // logged-in user.
            boolean isLocalLineUp = UserManager.getInstance().getUser().getId() == liveMatch.getHomePlayer().getId();

            if(isLocalLineUp){
                view.showHomeConnectedItems();
            }else{
                view.showAwayConnectedItems();
            }

            if(LeaguesInfo.getInstance().isPrimeTime()) {
                setLiveTimeLabel();
                // stopFilm resets the status to STOPPED and cancels both timers, so startFilm's
                // guard passes and no old timer keeps ticking.
                stopFilm();
                startFilm();

            }else{
                setClockTimeLabel();
                //Start timer until primetime
                view.startCountdownTimer(LeaguesInfo.getInstance().getWarmingUpCountdown() * 1000);
            }

        }

    }

    @Override
    public void onCheckSummaryButtonClick() {
        // Summary mode keeps the controls hidden until this click.
        view.hideCheckSummaryButton();
        view.showVideoControllers();
    }

    private void setFinalScore() {
        // The players' goal totals give the final score directly, without replaying the narration.
        view.setLeftScoreText(liveMatch.getHomePlayer().getGoals() + "");
        view.setRightScoreText(liveMatch.getAwayPlayer().getGoals() + "");
    }

    private void setClockTimeLabel() {
        view.hideTimeSpinner();
        view.hideTimeText();
        view.showClock();
        view.showClockTime();
    }

    private void setLiveTimeLabel() {
        view.hideClock();
        view.hideClockTime();
        view.showTimeText();
        view.showTimeSpinner();
        // The clock starts at minute 0 with a leading apostrophe, e.g. "'0".
        view.setMinuteText(String.format("'%s", 0));
    }

    private void setEndTimeLabel(){
        view.hideTimeSpinner();
        // Replaces the minute with the localized end label.
        view.setMinuteText(Lang.get("league", "end"));
        view.hideClock();
        view.hideClockTime();
    }

    private void loadRosters() {
        // Shows the line-up block in the order section, away, home.
        view.refreshNarrationMessages(obtainRosterNarrationMessages(false));

        // The warming-up box appears only before kick-off: pre-match, not yet prime time, and not
        // in summary mode.
        if (LeaguesInfo.getInstance().isPreMatch() && !LeaguesInfo.getInstance().isPrimeTime() && !hasToShowVideoControllers()) {
            view.showMessageBox();
            view.setMessageUpperText(Lang.get("liga", "players_warming"));
            view.placeMessageBox();
        }

    }

    /**
     * The isHome flag picks the order: true gives home, away, section; false gives section, away,
     * home.
     */
    private List<NarrationMessage> obtainRosterNarrationMessages(boolean isHome) {
        NarrationMessage sectionMessage = new NarrationMessage();
        sectionMessage.setMessage(Lang.get("comun", "alineaciones"));
        sectionMessage.setType(NarrationMessageType.SECTION);

        List<NarrationMessage> messages = new ArrayList<>();
        messages.add(obtainRosterNarrationMessage(isHome));
        messages.add(obtainRosterNarrationMessage(!isHome));
        if (isHome) {
            messages.add(sectionMessage);
        } else messages.add(0, sectionMessage);
        return messages;
    }

    private NarrationMessage obtainRosterNarrationMessage(boolean isHome) {
        LeaguePlayer leaguePlayer = isHome ? liveMatch.getHomePlayer() : liveMatch.getAwayPlayer();
        List<Footballer> roster = leaguePlayer.getRoster();
        StringBuilder stringBuilder = new StringBuilder();
        // Each name is followed by ", ", so two names "A" and "B" give "A, B, " before the
        // trailing separator is cut.
        for (Footballer footballer : roster) {
            stringBuilder.append(footballer.getName());
            stringBuilder.append(", ");
        }

        //Remove the ending ', '
        stringBuilder.delete(stringBuilder.length() - 2, stringBuilder.length());

        LineUpNarrationMessage narrationMessage = new LineUpNarrationMessage();
        narrationMessage.setType(NarrationMessageType.NORMAL);
        narrationMessage.setMessage(stringBuilder.toString());
        // Home rows get a white background and away rows the other fixed colour, the same pair
        // used for non-goal narration.
        narrationMessage.setBackgroundColor(isHome ? Color.WHITE : -724237);
        narrationMessage.setUserId(leaguePlayer.getId());
        narrationMessage.setFranchiseColor(Functions.getPersonalizedColor(
                view.getCustomContext(),
                leaguePlayer.getFranchiseId()));
        narrationMessage.setFranchiseId(leaguePlayer.getFranchiseId());
        narrationMessage.setHome(isHome);
        return narrationMessage;
    }

    private boolean hasToShowVideoControllers() {
        // && binds tighter than ||, so this is true when the match was seen, or when it is neither
        // prime time nor pre-match.
        return hasUserSeenTheMatch() || !LeaguesInfo.getInstance().isPrimeTime() && !LeaguesInfo.getInstance().isPreMatch();
    }

    private boolean hasUserSeenTheMatch() {
        String seenMatch = PreferenceManager
                .getDefaultSharedPreferences(view.getCustomContext())
                .getString(LiveMatch.ARG_LIVE_MATCH_SEEN, "");
        //Format is '<round>#<matchid>'
        String[] sliced = seenMatch.split("#");
        // An empty or malformed value yields no match, so a fresh install never counts as having
        // seen the match.
        if(sliced.length != 2) return false;

        int seenRound = Integer.parseInt(sliced[0]);
        String seenMatchId = sliced[1];
        // Both the round and the match id must match, so a value saved for the same match id in
        // another round does not count.
        return seenRound == liveMatch.getCurrentRound() && seenMatchId.equals(liveMatch.getMatchId());
    }


    private void loadResources() {
        // Both shields are looked up by franchise id through the image name helper and the CDN.
        view.loadHomeShield(Config.cdn.getUrl(
                Functions.getTeamImgName(
                        liveMatch.getHomePlayer().getFranchiseId())));
        view.loadAwayShield(Config.cdn.getUrl(
                Functions.getTeamImgName(
                        liveMatch.getAwayPlayer().getFranchiseId())));
    }

    private void loadTexts() {
        view.setCheckSummaryText(Lang.get("liga", "ver_resumen"));
        view.setLeftUsernameText(liveMatch.getHomePlayer().getName());
        view.setRightUsernameText(liveMatch.getAwayPlayer().getName());
        // Scores start at 0-0; the film or setFinalScore overwrites them later.
        view.setLeftScoreText("0");
        view.setRightScoreText("0");
        view.setLeftConnectedText(Lang.get("liga", "connected"));
        view.setRightConnectedText(Lang.get("liga", "connected"));
        view.setLeftBonusText("BONUS");
        view.setRightBonusText("BONUS");
        view.setLeftDisconnectedText(Lang.get("liga", "disconnected"));
        view.setRightDisconnectedText(Lang.get("liga", "disconnected"));

    }

    /**
     * Merges both halves and enriches each message in place with side, colours, footballer and
     * running score before the film starts.
     */
    private void loadNarrationMessages() {
        List<NarrationMessage> narrationMessages = new ArrayList<>();
        narrationMessages.addAll(liveMatch.getNarration().getFirstHalfMessages());
        narrationMessages.addAll(liveMatch.getNarration().getSecondHalfMessages());

        Roster homeRoster = new Roster(liveMatch.getHomePlayer().getRoster());
        Roster awayRoster = new Roster(liveMatch.getAwayPlayer().getRoster());

        // Running goal counters; they restart from zero on every call, so replaying the film gives
        // the same scores.
        int homeIndex = 0;
        int awayIndex = 0;
        for (NarrationMessage message : narrationMessages) {
            int backgroundColor = Color.WHITE;
            // Any message whose user id is not the home player's, section messages included, is
            // treated as away.
            boolean isHome = message.getUserId() == liveMatch.getHomePlayer().getId();
            message.setHome(isHome);

            if (NarrationMessageType.GOAL == message.getType()) {
                backgroundColor = isHome ?
                        Functions.getPersonalizedColor(
                                view.getCustomContext(),
                                liveMatch.getHomePlayer().getFranchiseId())
                        :
                        Functions.getPersonalizedColor(
                                view.getCustomContext(),
                                liveMatch.getAwayPlayer().getFranchiseId());
                // Each goal stores the score after it: home, away, home goals give 1-0, 1-1, 2-1.
                if(isHome) homeIndex++;
                else awayIndex++;

                message.setHomeScore(homeIndex);
                message.setAwayScore(awayIndex);

            } else {
                backgroundColor = isHome ? Color.WHITE :
                        -724237;
            }

            message.setFranchiseColor(isHome ?
                    Functions.getPersonalizedColor(
                            view.getCustomContext(),
                            liveMatch.getHomePlayer().getFranchiseId())
                    :
                    Functions.getPersonalizedColor(
                            view.getCustomContext(),
                            liveMatch.getAwayPlayer().getFranchiseId()));
            message.setBackgroundColor(backgroundColor);

            // Section messages get no footballer or franchise id; other messages look up their
            // footballer in their own side's roster.
            if (NarrationMessageType.SECTION != message.getType()) {
                message.setFootballer(
                        isHome ?
                                homeRoster.getFootballerById(message.getFootballerId())
                                :
                                awayRoster.getFootballerById(message.getFootballerId()));
                message.setFranchiseId(isHome ?
                        liveMatch.getHomePlayer().getFranchiseId()
                        :
                        liveMatch.getAwayPlayer().getFranchiseId());
            }
        }

        onGetNarration(narrationMessages);
    }

    private void onGetNarration(List<NarrationMessage> narrationMessages) {
        // The source is copied so removing messages as they play leaves the caller's list
        // unchanged.
        this.graphicNSSource = new ArrayList<>(narrationMessages);
        this.graphicNSTarget.clear();
        // The shown list restarts from the line-up block in home, away, section order, and played
        // messages are inserted ahead of it.
        this.graphicNSTarget.addAll(obtainRosterNarrationMessages(true));

        //Set a default value for the period while its defined
        currentPeriod = STEP_MILLIS;

        //Calcular periodo de texto
        int lastMessageMinutes = narrationMessages.get(narrationMessages.size() - 1).getMinute();

        //The film lasts at least MATCH_DURATION minutes
        if(lastMessageMinutes < MATCH_DURATION) lastMessageMinutes = MATCH_DURATION;

        // With a duration of 90 and a last message at minute 120, this gives round(90000 / 120) =
        // 750 ms per minute, so all 120 ticks take 90 seconds; with the minimum applied the period
        // is 1000 ms.
        basePeriod = Math.round((1000f * MATCH_DURATION) / lastMessageMinutes);
        currentPeriod = basePeriod;

        // Runs before the timer starts, so the first tick already continues from the caught-up
        // minute.
        resumeFilmIfNeeded(lastMessageMinutes);

        view.startTimer(currentPeriod);
    }

    private void resumeFilmIfNeeded(int matchDuration) {
        // The warming-up box is hidden even when there is no live data to resume from.
        view.hideMessageBox();
        // With no live data the film plays from minute 0.
        if(liveMatch.getFirebaseMatchData() == null) return;

        //Seconds elapsed since the match was processed
        long elapsedSeconds = (System.currentTimeMillis() / 1000) - liveMatch.getFirebaseMatchData().getProcessedTimestamp();
        // The film plays its matchDuration minutes in MATCH_DURATION seconds, so this is the film
        // minute already reached.
        long elapsedMinutes = elapsedSeconds * matchDuration / MATCH_DURATION;

        //If the match is already in progress, resume it at the elapsed minute
        if(elapsedSeconds > 0 && elapsedMinutes < matchDuration) {

            // Stays 0 when no message or only the first one is due, and the return below then
            // leaves the film at its start.
            int sourceIndex = 0;
            // Finds the last message whose minute is not past the elapsed minute.
            for(int i = 0; i < graphicNSSource.size(); i++) {
                if(graphicNSSource.get(i).getMinute() > elapsedMinutes) break;
                sourceIndex = i;
            }
            if(sourceIndex <= 0) return;

            //Move all elements up to this index to the target
            List<NarrationMessage> subList = new ArrayList<>(graphicNSSource.subList(0, sourceIndex+1));
            // Reversed to match the newest-first order of the shown list.
            Collections.reverse(subList);

            graphicNSTarget.addAll(0, subList);
            // The pending list becomes a view of the rest, so the next tick picks up the first
            // message after the elapsed minute.
            graphicNSSource = graphicNSSource.subList(sourceIndex+1, graphicNSSource.size());
            // The clock continues from the elapsed minute, so the next tick shows that minute.
            accMinutes = (int)elapsedMinutes;
            // Only goal messages carry the score, and the caught-up list is newest-first, so its
            // first goal holds the current score; with no goal yet, startFilm's 0-0 stays.
            for (NarrationMessage goalMessage : subList) {
                if (NarrationMessageType.GOAL != goalMessage.getType()) continue;
                view.setLeftScoreText(goalMessage.getHomeScore() + "");
                view.setRightScoreText(goalMessage.getAwayScore() + "");
                break;
            }
            // Shows the caught-up messages and minute at once instead of waiting for ticks.
            view.refreshNarrationMessages(graphicNSTarget);
            view.setMinuteText(String.format("'%s", accMinutes));
        }
    }

    private void startFilm(){
        // Calling this while playing does nothing; stopFilm must run first to restart.
        if(FilmStatus.PLAYING == filmStatus) return;
        setLiveTimeLabel();
        filmStatus = FilmStatus.PLAYING;
        accMinutes = 0;
        // The score is reset before loading so a resume with goals can overwrite it and one
        // without leaves 0-0.
        view.setLeftScoreText("0");
        view.setRightScoreText("0");
        loadNarrationMessages();
    }

    private void stopFilm(){
        filmStatus = FilmStatus.STOPPED;
        // The message lists are left as they are; the next startFilm rebuilds them through
        // onGetNarration.
        currentPeriod = STEP_MILLIS;
        speed = 0;
        accMinutes = 0;
        view.stopTimer();
        // Both timers are stopped, whichever one is running.
        view.stopCountdownTimer();
    }

    @Override
    public void onTimerUpdate() {
        // An empty pending list marks the end of the film.
        if (graphicNSSource.size() == 0) {
            stopFilm();
            markAsSeen();
            return;
        }

        //If the next message is going to be displayed in a future minute wait
        boolean waitingToDisplay = graphicNSSource.get(0).getMinute() > accMinutes;
        // The label shows the minute before it is advanced; the due check above also uses that
        // value.
        view.setMinuteText(String.format("'%s", accMinutes));
        accMinutes++;

        // With the next message at minute 5 and the clock at 3, ticks show '3 and '4 and display
        // nothing; at the tick showing '5 it is shown.
        if (waitingToDisplay) {
            Functions.myLog("livematch",
                    String.format("Wait for message: accMinutes: %s, nextMessageMinute: %s",
                            accMinutes,
                            graphicNSSource.get(0).getMinute()
                    ));
            return;
        }

        Functions.myLog("livematch",
                String.format("Displaying message: accMinutes: %s, message minute: %s",
                        accMinutes,
                        graphicNSSource.get(0).getMinute()
                ));

        // At most one message is shown per tick, so several messages for the same minute come out
        // on consecutive ticks while the clock keeps advancing.
        NarrationMessage nextMessage = graphicNSSource.remove(0);
        graphicNSTarget.add(0, nextMessage);
        view.refreshNarrationMessages(graphicNSTarget);
        // Line-up messages only update the list, with no message box or field item.
        if(nextMessage instanceof LineUpNarrationMessage) return;

        // Messages without coordinates go to the message box; those with coordinates hide it and
        // appear on the field.
        loadMessageBox(nextMessage);
        if(nextMessage.getCoordinates() == null) {
            view.hideItem();
        }else {
            loadFieldItem(nextMessage);
            if(NarrationMessageType.GOAL == nextMessage.getType()) {
                // The timer stays stopped during the goal animation; onGoalAnimationEnded restarts
                // it with the current period.
                view.stopTimer();
                // The animation runs for one tick period and moves from the goal position to x
                // 0.5, y 1.
                view.launchGoalAnimation(currentPeriod, nextMessage.getCoordinates(),
                        new NarrationMessageCoordinates(0.5f, 1f));
                view.setHomeScoreText(String.format("%s", nextMessage.getHomeScore()));
                view.setAwayScoreText(String.format("%s", nextMessage.getAwayScore()));
                refreshGoalData(nextMessage);
            }
        }

    }

    @SuppressLint("ApplySharedPref")
    private void markAsSeen(){
        // Without a context nothing is saved and the end-of-match view is not shown.
        if(view.getCustomContext() == null) return;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(view.getCustomContext());
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(LiveMatch.ARG_LIVE_MATCH_SEEN,
                //Format is '<round>#<matchid>'
                String.format("%s#%s", liveMatch.getCurrentRound(), liveMatch.getMatchId()));
        // commit writes synchronously, so a following hasUserSeenTheMatch already reads the new
        // value.
        editor.commit();

        //Hide connected indicators if needed
        view.hideHomeConnectedItems();
        view.hideAwayConnectedItems();
        view.hideHomeDisconnected();
        view.hideAwayDisconnected();
        view.showVideoControllers();
        setEndTimeLabel();

        // Posts OnLiveMatchSeen so other subscribers can react to the finished film.
        EventBus.getDefault().post(new OnLiveMatchSeen());
    }

    private void refreshGoalData(NarrationMessage nextMessage) {
        // The scorer's name and figure appear only when a footballer is attached; the shield is
        // set regardless.
        if (nextMessage.getFootballer() != null) {
            // The text puts the minute after a leading accent character and before the name, e.g.
            // "´23 Name".
            view.setGoalFootballerName(String.format("\u00b4%s %s", nextMessage.getMinute(), nextMessage.getFootballer().getName()));
            view.setGoalFootballer(nextMessage.getFootballer());
        }
        view.setGoalShield(Config.cdn.getUrl(Functions.getTeamImgName(nextMessage.getFranchiseId())));
    }

    private void loadMessageBox(NarrationMessage nextMessage) {
        // Messages with coordinates are shown on the field by loadFieldItem, so the box is hidden
        // for them.
        if(nextMessage.getCoordinates() != null) {
            view.hideMessageBox();
            return;
        }
        view.showMessageBox();
        view.setMessageUpperText(nextMessage.getMessage());
        view.setMessageLowerColor(Functions.getPersonalizedColor(view.getCustomContext(), nextMessage.getFranchiseId()));
        // The lower line names the user whose side the message belongs to, set earlier by
        // loadNarrationMessages.
        view.setMessageLowerText(nextMessage.isHome() ? liveMatch.getHomePlayer().getName() : liveMatch.getAwayPlayer().getName());

        view.placeMessageBox();
    }

    private void loadFieldItem(NarrationMessage nextMessage) {
        // The side is worked out from the user id, by the same rule loadNarrationMessages uses.
        boolean isHome = nextMessage.getUserId() == liveMatch.getHomePlayer().getId();
        view.showItem();
        //The desired position is always the center-right or center left
        NarrationMessageCoordinates desiredCoordinates = new NarrationMessageCoordinates();
        desiredCoordinates.setY(0.5f);
        // Home items move to the right edge and away items to the left, both at mid height.
        if(isHome) desiredCoordinates.setX(1f);
        else desiredCoordinates.setX(0f);
        view.setFieldItemPosition(nextMessage.getCoordinates(), desiredCoordinates);
        view.setFieldItemUpperText(nextMessage.getMessage());
        String lowerText = "";
        // Falls back to the user's name when the message has no footballer.
        if(nextMessage.getFootballer() != null) lowerText = nextMessage.getFootballer().getName();
        else lowerText = isHome ? liveMatch.getHomePlayer().getName() : liveMatch.getAwayPlayer().getName();

        view.setFieldItemLowerText(lowerText);
        int animationColor = Functions.getPersonalizedColor(view.getCustomContext(), nextMessage.getFranchiseId());
        view.setFieldItemCustomColor(animationColor);
        view.loadFieldItemShield(Config.cdn.getUrl(Functions.getTeamImgName(nextMessage.getFranchiseId())));
    }

    @Override
    public void onVideoControllerStop() {
        stopFilm();
    }

    @Override
    public void onVideoControllerPlay() {
        if(FilmStatus.PLAYING == filmStatus) {
            // While playing, this only resets the speed to normal; 1 << 0 is 1, so the period
            // returns to basePeriod.
            if(speed == 0) return;
            speed = 0;
            currentPeriod = basePeriod * (1 << Math.abs(speed));
            view.changeSpeed(currentPeriod);
        }else{
            // When stopped, the line-up block is shown again and the film restarts from minute 0,
            // unless live data still places the processed time inside the film.
            stopFilm();
            loadRosters();
            startFilm();
        }
    }

    @Override
    public void onVideoControllerForward() {
        // Speed changes apply only while playing, since stopFilm resets speed to 0 anyway.
        if(FilmStatus.PLAYING != filmStatus) return;
        speed++;

        //If speed exceeds the virtual bounds revert last operation
        //If speed is greater than 3 reduce it -> 4 should have the same effect as 3
        if(speed > MAX_SPEED_DIFFERENCE) {
            speed--;
            return;
        }

        //Negative speeds double the period per step, positive speeds halve it
        if(speed <= 0) currentPeriod = basePeriod * (1 << Math.abs(speed));
        else currentPeriod = basePeriod / (1 << Math.abs(speed));
        // With basePeriod 750, speeds 1, 2 and 3 give 375, 187 and 93 ms; integer division drops
        // the remainder.
        view.changeSpeed(currentPeriod);
    }

    @Override
    public void onGoalAnimationEnded() {
        if(FilmStatus.PLAYING == filmStatus) {
            // Restarts the timer the goal stopped, with any speed change made during the
            // animation; if the film was stopped meanwhile it stays stopped.
            view.startTimer(currentPeriod);
        }
    }

    @Override
    public void onVideoControllerRewind() {
        // Same rules as forward, bounded at -3.
        if(FilmStatus.PLAYING != filmStatus) return;
        speed--;

        if(speed < -MAX_SPEED_DIFFERENCE) {
            speed++;
            return;
        }

        //Negative speeds double the period per step, positive speeds halve it
        if(speed <= 0) currentPeriod = basePeriod * (1 << Math.abs(speed));
        else currentPeriod = basePeriod / (1 << Math.abs(speed));
        // With basePeriod 750, speeds -1, -2 and -3 give 1500, 3000 and 6000 ms.
        view.changeSpeed(currentPeriod);
    }

    @Override
    public void onRefreshFirebaseMatchData(FirebaseMatchData firebaseMatchData){

        // Both sides' indicators are shown only in live mode with data; each side shows either
        // connected or disconnected items.
        if(hasToShowVideoControllers() || firebaseMatchData == null) {
            //Match already seen or no live data, so no connected indicators
            view.hideHomeConnectedItems();
            view.hideHomeDisconnected();
            view.hideAwayConnectedItems();
            view.hideAwayDisconnected();

        }else {

            boolean isHomeUserConnected = firebaseMatchData.isHomeUserConnected();
            boolean isAwayUserConnected = firebaseMatchData.isAwayUserConnected();

            if (isHomeUserConnected) {
                view.showHomeConnectedItems();
            } else {
                view.showHomeDisconnected();
            }

            if (isAwayUserConnected) {
                view.showAwayConnectedItems();
            } else {
                view.showAwayDisconnected();
            }
        }
    }

    @Override
    public void onCountDownTimerUpdate(long millisUntilFinished) {
        // Whole seconds only, so 65999 ms becomes 65 seconds before formatting.
        int seconds = (int)(millisUntilFinished / 1000);
        String time = Functions.getFormattedChronoMMSS(seconds);
        view.setCountdownTimerText(time);
    }
}
