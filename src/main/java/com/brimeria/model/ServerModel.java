/*
 * Persists server entries as ActiveAndroid rows keyed by a unique server id, which Gson reads from
 * the JSON key "id". The static helpers load the whole table and then pick a row by its position
 * (next or previous, wrapping around) or by its id. The instance methods change fields and then
 * call save() at once, so every update goes straight to the database.
 */
package com.brimeria.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ServerModel extends Model {


    /**
     * The unique column with REPLACE means saving a second row with the same serverID replaces the
     * stored row instead of failing.
     */
    @Column(onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    @SerializedName("id")
    private String serverID;

    @Column
    private String address;

    @Column
    private boolean lastStatus;

    public static void deleteAllFromDB() {
        new Delete().from(ServerModel.class).execute();
    }

    public static List<ServerModel> getAllFromDB() {
        return new Select().from(ServerModel.class).execute();
    }

    /**
     * Saves the rows one by one; items sharing a serverID end up as a single row, holding the last
     * one saved.
     */
    public static void saveAllInDB(List<ServerModel> list) {
        for (ServerModel item : list) {
            item.save();
        }
    }

    /**
     * Returns the row at index + 1 in table order, wrapping around: the last row gives row 0.
     * Returns null only when the table is empty.
     */
    public static ServerModel getNextServerModelFromDB(int index) {
        List<ServerModel> list = getAllFromDB();
        if (list.size() > 0)
            return list.get((index + 1) % list.size());
        return null;
    }

    /**
     * Wraps around: index 0 gives the last row, so with 3 rows index 0 gives row 2. Returns null
     * when the table is empty.
     */
    public static ServerModel getPreviousServerModelFromDB(int index) {
        List<ServerModel> list = getAllFromDB();
        if (list.size() > 0) {
            if (index == 0)
                return list.get(list.size() - 1);
            // For any index above 0, the row just before it in table order.
            return list.get(index - 1);
        }
        return null;
    }

    /**
     * Loads every row and scans them in order; returns the first row whose serverID matches, or
     * null when none does.
     */
    public static ServerModel getServerModelFromDB(String serverID) {
        List<ServerModel> list = getAllFromDB();
        for (int x = 0; x < list.size(); x++) {
            if (list.get(x).getServerID().equals(serverID)) {
                return list.get(x);
            }
        }
        return null;
    }

    public String getAddress() {
        return address;
    }

    public String getServerID() {
        return serverID;
    }

    public boolean isLastStatus() {
        return lastStatus;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLastStatus(boolean lastStatus) {
        this.lastStatus = lastStatus;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public void updateInDB(ServerModel newModel) {
        // Copies the fields only when the ids are equal; for a null model or a different id,
        // nothing changes and nothing is saved.
        if (newModel != null && newModel.getServerID().equals(getServerID())) {
            // Only address and lastStatus are copied, since serverID already matches.
            setAddress(newModel.getAddress());
            setLastStatus(newModel.isLastStatus());
            save();
        }
    }

    public void updateLastStatusInDB(boolean isOnline) {
        // The new status is written to the database immediately through save().
        setLastStatus(isOnline);
        save();
    }
}
