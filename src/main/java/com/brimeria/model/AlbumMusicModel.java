/*
 * Represents a track saved locally through ActiveAndroid, with static helpers that build records
 * from server results and walk the saved rows as a playlist. getAllFromDB loads every row and
 * stamps each with its list position. The next, previous and shuffle helpers reload the whole list
 * on each call and pick a row by that position. albumID, playing, fromMyMusicIndex and evrato
 * carry no @Column, so they live only in memory. updateInDB copies a newer copy of the same track
 * onto this row and saves it.
 */
package com.brimeria.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.query.Select;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class AlbumMusicModel extends Model {

    private String albumID;
    /**
     * The server's "id" maps here. Because the column is unique with REPLACE, saving a record
     * whose ID already exists overwrites the old row instead of failing.
     */
    @SerializedName("id")
    @Column(unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private String musicID;
    @Column
    private String main_file;
    @Column
    private String preview_file;
    @Column
    private String title;
    @Column
    private String singerTitle;
    @Column
    private String lyric;
    @Column
    private String play;
    @Column
    private String like;
    @Column
    private String dlike;
    @Column
    private String userlikestatus;
    @Column
    private String userdlikestatus;
    @Column
    private String image;
    @Column
    private String download;
    @Column
    private long downloadRefrence;
    /**
     * Defaults to "0", but getAlbumMusicModel overwrites it with the server value, which may be
     * null.
     */
    @Column
    private String isPodcast = "0";
    private boolean playing;
    /**
     * Stays -1 until the record comes from getAllFromDB, which sets it to the row's position in
     * that load. The next and previous helpers take this position as input.
     */
    private long fromMyMusicIndex = -1;
    ArrayList<EvratoModel.EvratoResult> evrato;

    /**
     * Builds one evrato group of the given type with one item per track. Each item copies the
     * track's ID, title, image and singer, and gets the same action, from and fromID. An empty
     * track list gives a group with an empty item list.
     */
    public static EvratoModel.EvratoResult convertToEvratoResultList(List<AlbumMusicModel> musicList, Integer type, String action, String from, String fromID) {

        EvratoModel.EvratoResult result = new EvratoModel.EvratoResult();
        result.setType(type);

        List<EvratoModel.EvratoResultItem> items = new LinkedList<>();


        for (AlbumMusicModel musicModel : musicList) {
            EvratoModel.EvratoResultItem item = new EvratoModel.EvratoResultItem();
            item.setId(musicModel.getMusicID());
            item.setTitle(musicModel.getTitle());
            item.setAction(action);
            item.setImage(musicModel.getImage());
            item.setFrom(from);
            item.setFromId(fromID);
            item.setSinger(musicModel.getSingerTitle());

            items.add(item);
        }

        result.setItems(items);

        return result;

    }

    /**
     * A null result yields a record holding only its defaults. Singer title is set twice, and the
     * later getSinger_title() value wins over getSinger(). The price and purchased calls have no
     * effect because those setters drop their input. MusicResult's preview file is always "".
     */
    public static AlbumMusicModel getAlbumMusicModel(MusicModel.MusicResult musicResult, String from, String fromId) {
        AlbumMusicModel item = new AlbumMusicModel();
        if (musicResult != null) {
            item.setMusicID(musicResult.getItemId());
            item.setMain_file(musicResult.getMain_file());
            item.setPreview_file(musicResult.getPreview_file());
            item.setPrice(musicResult.getPrice());
            item.setTitle(musicResult.getTitle());
            item.setSingerTitle(musicResult.getSinger());
            item.setLyric(musicResult.getLyric());
            item.setDownload(musicResult.getDownload());
            item.setPurchased(musicResult.isPurchased());
            item.setImage(musicResult.getImage());
            item.setSingerTitle(musicResult.getSinger_title());
            item.setPlay(musicResult.getPlay());
            item.setLike(musicResult.getLike());
            item.setDlike(musicResult.getDlike());
            item.setUserlikestatus(musicResult.getUserlikestatus());
            item.setUserdlikestatus(musicResult.getUserdlikestatus());
            // The server's evrato groups are stamped with from and fromId in place, so
            // musicResult's own objects change too.
            item.setEvrato(musicResult.getEvrato(), from, fromId);
            item.setIsPodcast(musicResult.getIsPodcast());

        }


        return item;
    }

    /**
     * Scans a fresh full load and returns the first row whose ID matches, or null when none does.
     * The returned row's index already equals its position, and it is set again here.
     */
    public static AlbumMusicModel getAlbumMusicModelFromDB(String musicID) {
        List<AlbumMusicModel> playList = getAllFromDB();

        for (int i = 0; i < playList.size(); i++) {
            if (playList.get(i).getMusicID().equals(musicID)) {
                playList.get(i).setFromMyMusicIndex(i);
                return playList.get(i);
            }
        }
        return null;
    }

    /**
     * No ordering is requested. The stamped index matches another load only if the query returns
     * rows in the same order.
     */
    public static List<AlbumMusicModel> getAllFromDB() {


        List<AlbumMusicModel> musicList = new Select().from(AlbumMusicModel.class).execute();

        for (int i = 0; i < musicList.size(); i++) {
            musicList.get(i).setFromMyMusicIndex(i);
        }

        return musicList;
    }

    public static AlbumMusicModel getNextAlbumMusicModelFromDB(long currentIndex) {

        List<AlbumMusicModel> playList = getAllFromDB();
        if (playList.size() > 0) {
            // Wraps past the end. With 3 rows and currentIndex 2, (2+1)%3 gives 0, the first row.
            // An index of -1 from a record never loaded gives row 0.
            int nextIndex = (int) ((currentIndex + 1) % playList.size());
            return playList.get(nextIndex);
        }

        return null;

    }

    public static AlbumMusicModel getPreviousAlbumMusicModelFromDB(long currentIndex) {

        List<AlbumMusicModel> playList = getAllFromDB();
        if (playList.size() > 0) {
            // Index 0 wraps to the last row; otherwise the previous position is used, so 2 gives
            // row 1. currentIndex is expected to be a position from a load of the same size.
            if (currentIndex == 0)
                return playList.get(playList.size() - 1);
            else
                return playList.get((int) (currentIndex - 1));
        }

        return null;

    }

    /**
     * Picks uniformly, so it can return the same track as the one currently playing.
     */
    public static AlbumMusicModel getShuffleAlbumMusicModelFromDB() {

        List<AlbumMusicModel> playList = getAllFromDB();
        if (playList.size() > 0) {
            Random rand = new Random();
            return playList.get(rand.nextInt(playList.size()));
        }

        return null;

    }

    public String getAlbumID() {
        return albumID;
    }

    public String getDlike() {
        return dlike;
    }

    public String getDownload() {
        return download;
    }

    public long getDownloadRefrence() {
        return downloadRefrence;
    }

    public long getFromMyMusicIndex() {
        return fromMyMusicIndex;
    }

    public String getImage() {
        return image;
    }

    public String getIsPodcast() {
        return isPodcast;
    }

    public String getLike() {
        return like;
    }

    public String getLyric() {
        return lyric;
    }

    public String getMain_file() {
        return main_file;
    }

    public String getMusicID() {
        return musicID;
    }

    public String getPlay() {
        return play;
    }

    /**
     * Always "", since setPrice keeps nothing.
     */
    public String getPrice() {
        return "";
    }

    public String getPreview_file() {
        return preview_file;
    }

    public String getSingerTitle() {
        return singerTitle;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The flag is stored as a string, and only exactly "1" reads as true; null, "0" and "" all
     * read as false.
     */
    public boolean getUserdlikestatus() {
        return userdlikestatus != null && userdlikestatus.equals("1");
    }

    public boolean getUserlikestatus() {
        return userlikestatus != null && userlikestatus.equals("1");
    }

    public ArrayList<EvratoModel.EvratoResult> getEvrato() {
        return evrato;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Always true; setPurchased discards its argument.
     */
    public boolean isPurchased() {
        return true;
    }

    public void setAlbumID(String albumID) {
        this.albumID = albumID;
    }

    public void setDlike(String dlike) {
        this.dlike = dlike;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public void setDownloadRefrence(long downloadRefrence) {
        this.downloadRefrence = downloadRefrence;
    }

    public void setFromMyMusicIndex(long fromMyMusicIndex) {
        this.fromMyMusicIndex = fromMyMusicIndex;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIsPodcast(String isPodcast) {
        this.isPodcast = isPodcast;
    }

    public void setLike(String like) {
        this.like = like;
    }

    public void setLyric(String lyric) {
        this.lyric = lyric;
    }

    public void setMain_file(String main_file) {
        this.main_file = main_file;
    }

    public void setMusicID(String musicID) {
        this.musicID = musicID;
    }

    public void setPlay(String play) {
        this.play = play;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /**
     * Discards its argument.
     */
    public void setPrice(String price) {
    }

    public void setPreview_file(String preview_file) {
        this.preview_file = preview_file;
    }

    public void setPurchased(boolean ok) {
    }

    public void setSingerTitle(String singerTitle) {
        this.singerTitle = singerTitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Converts a boolean to the stored string form: true becomes "1", false becomes "0".
     */
    public void setUserdlikestatus(boolean userdlikestatus) {
        this.userdlikestatus = userdlikestatus ? "1" : "0";
    }

    public void setUserdlikestatus(String userdlikestatus) {
        this.userdlikestatus = userdlikestatus;
    }

    public void setUserlikestatus(String userlikestatus) {
        this.userlikestatus = userlikestatus;
    }

    /**
     * Stamps each group with the given origin in place before keeping the list. A null or empty
     * list is stored as is.
     */
    public void setEvrato(ArrayList<EvratoModel.EvratoResult> evrato, String fromIn, String fromIdIn) {
        if (evrato != null && evrato.size() > 0) {
            for (EvratoModel.EvratoResult item : evrato) {
                item.setFrom(fromIn);
                item.setFromId(fromIdIn);
            }
        }
        this.evrato = evrato;
    }

    /**
     * Acts only when obj carries the same music ID as this row. A null obj, or a different ID,
     * saves nothing. The non-column fields, albumID and evrato, are not copied.
     */
    public void updateInDB(AlbumMusicModel obj) {
        if (obj != null && obj.getMusicID().equals(getMusicID())) {

            this.setMain_file(obj.getMain_file());
            this.setPreview_file(obj.getPreview_file());
            this.setPrice(obj.getPrice());
            this.setTitle(obj.getTitle());
            this.setLyric(obj.getLyric());
            this.setDownload(obj.getDownload());
            this.setPurchased(obj.isPurchased());
            this.setImage(obj.getImage());
            this.setSingerTitle(obj.getSingerTitle());
            this.setPlay(obj.getPlay());
            this.setLike(obj.getLike());
            this.setDlike(obj.getDlike());
            // Converts the boolean back to the stored string: true becomes "1", false becomes "".
            // getUserlikestatus reads "" as false, the same as "0".
            this.setUserlikestatus(obj.getUserlikestatus() ? "1" : "");
            this.setUserdlikestatus(obj.getUserdlikestatus() ? "1" : "");
            this.setIsPodcast(obj.getIsPodcast());
            this.save();


        }
    }
}
