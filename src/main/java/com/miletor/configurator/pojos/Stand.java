/*
 * Holds one stand's address, owner contact fields, coordinates, size values and a list of
 * Container objects. Most members just read or write fields, and many fields have two accessor
 * names, such as getCity and getmCity, that reach the same field. The derived queries walk the
 * containers list: getMaxPercent finds the highest container percent overall or for one trash
 * type, and isTrashTypeUpturned and isWholeUpturned report whether any matching container is
 * upturned.
 */
package com.miletor.configurator.pojos;

import java.util.ArrayList;

public class Stand {
    /**
     * Starts as an empty list, so addContainer works on a new object. setContainers replaces the
     * list with the caller's reference; if it is given null, addContainer and both getMaxPercent
     * methods throw NullPointerException, while the two upturned checks return false.
     */
    protected ArrayList<Container> containers = new ArrayList<>();
    protected String mCity;
    protected String mCode;
    protected String mDateChanged;
    protected String mDateCreated;
    protected int mHeight;
    protected String mHouseNr;
    /**
     * Boxed Boolean, so it is null until set; isHarvested and getmIsHarvested return that null as
     * is, and unboxing it in a caller throws.
     */
    protected Boolean mIsHarvested;

    protected double mLatitude;
    protected double mLongitude;
    protected String mNote;
    protected String mOwnerAddress;
    protected String mOwnerEmail;
    protected String mOwnerName;
    protected String mOwnerPhoneNumber;
    protected String mPostCode;
    protected String mStreet;
    protected String mUrl;
    protected String mVisibleToPublic;
    protected int mVolume;
    private String description;
    protected String id;
    /**
     * Only the value 1 is read specially, by isMobile; the default 0 makes a new stand report
     * false.
     */
    private int type;
    protected boolean isVisited;

    /**
     * Appends without checking for duplicates, so the same container added twice is kept as two
     * entries.
     */
    public void addContainer(Container container) {
        containers.add(container);
    }

    public String getCity() {
        return mCity;
    }

    public String getCode() {
        return mCode;
    }

    /**
     * Returns the live list, not a copy, so callers that add or remove items change this stand's
     * containers.
     */
    public ArrayList<Container> getContainers() {
        return containers;
    }

    public String getDateChanged() {
        return mDateChanged;
    }

    public String getDateCreated() {
        return mDateCreated;
    }

    public String getDescription() {
        return description;
    }

    public int getHeight() {
        return mHeight;
    }

    public String getHouseNr() {
        return mHouseNr;
    }

    public String getId() {
        return id;
    }

    /**
     * Joins the two coordinates with a comma using Java's default double formatting, so 52.1 and
     * 4.3 give "52.1,4.3"; values very near zero appear in scientific notation, such as 1.0E-4.
     */
    public String getLatLon() {
        return getLatitude() + "," + getLongitude();
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public double getMaxPercent() {
        // Starting at 0 means an empty list yields 0 and a percent is only taken when strictly
        // greater, so negative percents never win. With containers at 30 and 80, the loop keeps 30
        // and then replaces it with 80.
        double maxPercent = 0;
        for (Container item : containers) {
            if (item.getPercent() > maxPercent) {
                maxPercent = item.getPercent();
            }
        }
        return maxPercent;
    }

    /**
     * The same scan, limited to containers whose trash type equals trashTypeId. With 30 for type 1
     * and 80 for type 2, type 1 yields 30, and a type with no containers yields 0, just as if its
     * containers were all at 0.
     */
    public double getMaxPercent(int trashTypeId) {
        double maxPercent = 0;
        for (Container item : containers) {
            // Make sure the trash-id is correct
            if (item.getTrashTypeId() == trashTypeId) {
                // Look for max
                if (item.getPercent() > maxPercent) {
                    maxPercent = item.getPercent();
                }
            }
        }
        return maxPercent;
    }

    public String getNote() {
        return mNote;
    }

    public String getOwnerAddress() {
        return mOwnerAddress;
    }

    public String getOwnerEmail() {
        return mOwnerEmail;
    }

    public String getOwnerName() {
        return mOwnerName;
    }

    public String getOwnerPhoneNumber() {
        return mOwnerPhoneNumber;
    }

    public String getPostCode() {
        return mPostCode;
    }

    public String getStreet() {
        return mStreet;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getVisibleToPublic() {
        return mVisibleToPublic;
    }

    public int getVolume() {
        return mVolume;
    }

    public String getmCity() {
        return mCity;
    }

    public String getmCode() {
        return mCode;
    }

    public String getmDateChanged() {
        return mDateChanged;
    }

    public String getmDateCreated() {
        return mDateCreated;
    }

    public int getmHeight() {
        return mHeight;
    }

    public String getmHouseNr() {
        return mHouseNr;
    }

    public Boolean getmIsHarvested() {
        return mIsHarvested;
    }

    public double getmLatitude() {
        return mLatitude;
    }

    public double getmLongitude() {
        return mLongitude;
    }

    public String getmNote() {
        return mNote;
    }

    public String getmOwnerAddress() {
        return mOwnerAddress;
    }

    public String getmOwnerEmail() {
        return mOwnerEmail;
    }

    public String getmOwnerName() {
        return mOwnerName;
    }

    public String getmOwnerPhoneNumber() {
        return mOwnerPhoneNumber;
    }

    public String getmPostCode() {
        return mPostCode;
    }

    public String getmStreet() {
        return mStreet;
    }

    public String getmUrl() {
        return mUrl;
    }

    public String getmVisibleToPublic() {
        return mVisibleToPublic;
    }

    public int getmVolume() {
        return mVolume;
    }

    public Boolean isHarvested() {
        return mIsHarvested;
    }

    public boolean isMobile() {
        return this.type == 1;
    }

    /**
     * Stops at the first container of the given trash type that is upturned; a null or empty list,
     * or no container of that type, yields false.
     */
    public boolean isTrashTypeUpturned(int trashTypeId) {
        if (this.containers != null && !this.containers.isEmpty()) {
            for (Container item : this.containers) {
                // Make sure the trash-id is correct
                if (trashTypeId == item.getTrashTypeId()) {
                    if (item.isUpturned()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean isVisited() {
        return isVisited;
    }

    /**
     * Like isTrashTypeUpturned without the type filter: true as soon as any container is upturned.
     */
    public boolean isWholeUpturned() {
        if (this.containers != null && !this.containers.isEmpty()) {
            for (Container item : this.containers) {
                if (item.isUpturned()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Setters without the m prefix write the same fields as their m-prefixed twins further down,
     * so either name changes the same value.
     */
    public void setCity(String mCity) {
        this.mCity = mCity;
    }

    public void setCode(String mCode) {
        this.mCode = mCode;
    }

    public void setContainers(ArrayList<Container> containers) {
        this.containers = containers;
    }

    public void setDateChanged(String mDateChanged) {
        this.mDateChanged = mDateChanged;
    }

    public void setDateCreated(String mDateCreated) {
        this.mDateCreated = mDateCreated;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHarvested(Boolean harvested) {
        mIsHarvested = harvested;
    }

    public void setHeight(int mHeight) {
        this.mHeight = mHeight;
    }

    public void setHouseNr(String mHouseNr) {
        this.mHouseNr = mHouseNr;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLatitude(double mLatitude) {
        this.mLatitude = mLatitude;
    }

    public void setLongitude(double mLongitude) {
        this.mLongitude = mLongitude;
    }

    public void setNote(String mNote) {
        this.mNote = mNote;
    }

    public void setOwnerAddress(String mOwnerAddress) {
        this.mOwnerAddress = mOwnerAddress;
    }

    public void setOwnerEmail(String mOwnerEmail) {
        this.mOwnerEmail = mOwnerEmail;
    }

    public void setOwnerName(String mOwnerName) {
        this.mOwnerName = mOwnerName;
    }

    public void setOwnerPhoneNumber(String mOwnerPhoneNumber) {
        this.mOwnerPhoneNumber = mOwnerPhoneNumber;
    }

    public void setPostCode(String mPostCode) {
        this.mPostCode = mPostCode;
    }

    public void setStreet(String mStreet) {
        this.mStreet = mStreet;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public void setVisibleToPublic(String mVisibleToPublic) {
        this.mVisibleToPublic = mVisibleToPublic;
    }

    public void setVisited(boolean visited) {
        isVisited = visited;
    }

    public void setVolume(int mVolume) {
        this.mVolume = mVolume;
    }

    public void setmCity(String mCity) {
        this.mCity = mCity;
    }

    public void setmCode(String mCode) {
        this.mCode = mCode;
    }

    public void setmDateChanged(String mDateChanged) {
        this.mDateChanged = mDateChanged;
    }

    public void setmDateCreated(String mDateCreated) {
        this.mDateCreated = mDateCreated;
    }

    public void setmHeight(int mHeight) {
        this.mHeight = mHeight;
    }

    public void setmHouseNr(String mHouseNr) {
        this.mHouseNr = mHouseNr;
    }

    public void setmIsHarvested(Boolean mIsHarvested) {
        this.mIsHarvested = mIsHarvested;
    }

    public void setmLatitude(double mLatitude) {
        this.mLatitude = mLatitude;
    }

    public void setmLongitude(double mLongitude) {
        this.mLongitude = mLongitude;
    }

    public void setmNote(String mNote) {
        this.mNote = mNote;
    }

    public void setmOwnerAddress(String mOwnerAddress) {
        this.mOwnerAddress = mOwnerAddress;
    }

    public void setmOwnerEmail(String mOwnerEmail) {
        this.mOwnerEmail = mOwnerEmail;
    }

    public void setmOwnerName(String mOwnerName) {
        this.mOwnerName = mOwnerName;
    }

    public void setmOwnerPhoneNumber(String mOwnerPhoneNumber) {
        this.mOwnerPhoneNumber = mOwnerPhoneNumber;
    }

    public void setmPostCode(String mPostCode) {
        this.mPostCode = mPostCode;
    }

    public void setmStreet(String mStreet) {
        this.mStreet = mStreet;
    }

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public void setmVisibleToPublic(String mVisibleToPublic) {
        this.mVisibleToPublic = mVisibleToPublic;
    }

    public void setmVolume(int mVolume) {
        this.mVolume = mVolume;
    }
}
