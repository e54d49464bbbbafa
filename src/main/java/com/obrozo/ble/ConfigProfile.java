/*
 * Keeps the paired band's identity, the last-synced record markers and the user's body, display,
 * goal and alarm settings as public fields, mirrored into the app's default SharedPreferences
 * under fixed NS000- keys. The constructor only opens the store, and initProfile must run next. It
 * first sets every field to the defaults from initInstanceToDefaults, then loads each key that is
 * already stored or queues the default for each key that is not, with one commit at the end. Each
 * setter updates its field and commits its key at once, so assigning a public field directly
 * changes memory only, and the next initProfile overwrites it. resetLastRecords and
 * resetToDefaults are built from those setters, so they persist value by value.
 */
package com.obrozo.ble;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The only link between a field and its stored entry is the literal key string, which must be
 * identical in initProfile and in the matching setter; a typo in either place leaves the two
 * reading and writing different entries.
 */
public class ConfigProfile {
	// NSW user config data
	// NSS user config data
    public String perpherialId;
    /**
     * Loaded only when the stored string is non-empty, so an empty stored token leaves this null
     * after initProfile.
     */
    public String bondToken;
    /**
     * Persisted, so a true value survives restarts until a setter or resetToDefaults clears it.
     */
    public boolean bondAdoptInProgress;
    public String bondSerialNumber;

    // sync info
    public long lastEKGrecording;
    public long lastPEDrecording;
    public int lastPEDsteps;
    public int lastPEDcalories;
    public int lastPEDdistance;
    public int lastPEDenergy;
    public int lastSYNCsessionID;
    public int lastPEDactCalories;
    public int lastWalkActivityTime;
    public int lastRunActivityTime;
    public long lastSLEEPrecording;
    public long lastDIAGrecording;
    public long lastFATrecording;
    
    // profile user config data
    public boolean female;
    public int height;
    public int weight;
    public boolean bandOnRight;
    public int walkingStepLength;
    public int runningStepLength;
    public int birthMonth;
    public int birthDay;
    public int birthYear;
    public boolean displayTime24Hour;
    public boolean displayImperialUnits;
    
    /**
     * The goal duration and alarm fields default to -2 and are stored and loaded as plain ints
     * with no range check, so any value a caller sets, negative ones included, round-trips
     * unchanged.
     */
    public int goalSteps;
    public int goalDurationHour;
    public int goalDurationMinute;
    public int goalDurationSecond;
    public int alarmHour;
    public int alarmMinute;
    /**
     * Only bit 0 is examined in this class: resetLastRecords treats any odd value as repeating.
     * Example: 5 (binary 101) counts, 4 (binary 100) does not.
     */
    public int alarmRepeat;
    
    /**
     * alarmSentOnce is cleared by resetLastRecords under the alarm rule there;
     * goalDurationSentOnce changes only through its setter or resetToDefaults.
     */
    public boolean goalDurationSentOnce;
    public boolean alarmSentOnce;
    /**
     * Compared directly with the currentTime passed to resetLastRecords, so both must use the same
     * clock and unit.
     */
    public long alarmSetTime;
    public String algoHistoryFileName;

    /**
     * A single editor is created in the constructor and shared by initProfile and every setter;
     * puts accumulate in it until a commit, and any commit flushes everything pending, not only
     * the key just written.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    
    //constructor
    public ConfigProfile(Context context)
    {
		// Until initProfile runs, the fields hold plain Java defaults (0, false, null), not the
		// values from initInstanceToDefaults.
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferencesEditor = preferences.edit();
    }
    
    
    /**
     * Sets fields in memory only and writes nothing; the defaults reach storage either through the
     * missing-key branches of initProfile or through the setters called by resetToDefaults.
     */
    public void initInstanceToDefaults()
    {
    	perpherialId = null;
    	bondToken = null;
    	bondAdoptInProgress = false;
    	bondSerialNumber = null;
    	
        // sync info
    	lastEKGrecording = 0;
    	lastPEDrecording = 0;
    	lastPEDsteps = 0;
    	lastPEDcalories = 0;
    	lastPEDdistance = 0;
    	lastPEDenergy = 0;
    	lastSYNCsessionID = 0;
    	lastPEDactCalories = 0;
    	lastWalkActivityTime = 0;
    	lastRunActivityTime = 0;
    	lastSLEEPrecording = 0;
    	lastDIAGrecording = 0;
    	lastFATrecording = 0;
    	
    	female = false;
    	height = 168;
        weight = 600;
        bandOnRight = true;
        walkingStepLength = 0;
        runningStepLength = 0;
        birthYear = 1987;
        birthMonth = 1;
        birthDay = 1;
        displayTime24Hour = false;
        // The unit default follows a static flag of TGBleManager read at call time: when the flag
        // is true the default is false, otherwise true, so changing the flag changes the defaults
        // of later calls.
        if(TGBleManager.limitSleepWindow==true)
        	displayImperialUnits = false;
        else
        	displayImperialUnits = true;
        
        goalSteps = 0;
        goalDurationHour = -2;
        goalDurationMinute = -2;
        goalDurationSecond = -2;
        alarmHour = -2;
        alarmMinute = -2;
        alarmRepeat = 0;
        
    	goalDurationSentOnce = false;
    	alarmSentOnce = false;
    	alarmSetTime = 0;
    	algoHistoryFileName = "default";
    }
    
    /**
     * Calls the defaults first so each field has a value before the per-key checks; a stored entry
     * always wins, and a missing one is filled with the default just set. Example: on a fresh
     * install height is stored as 168; after setHeight(175) the next initProfile loads 175.
     */
    public void initProfile()
    {
    	initInstanceToDefaults();
    	
    	if(preferences.contains("NS000-040"))
    	{
    		// The fallback passed to each getter is not reached in these branches, because
    		// contains has just confirmed the key exists.
    		perpherialId = preferences.getString("NS000-040","");
    	}
    	else
    	{
    		// perpherialId is null by default, and on Android putString with null acts as remove,
    		// so this key stays absent and this branch repeats on each initProfile until a real id
    		// is set.
    		preferencesEditor.putString("NS000-040", perpherialId);
    	}
    	if(preferences.contains("NS000-041"))
    	{
    		// An empty stored token is treated as no token: the field keeps its null default
    		// instead of becoming an empty string.
    		if(!"".equals(preferences.getString("NS000-041","")))
    			bondToken = preferences.getString("NS000-041","");
    	}
    	else
    	{
    		preferencesEditor.putString("NS000-041", bondToken);
    	}
    	
       	if(preferences.contains("NS000-047"))
    	{
    		bondAdoptInProgress = preferences.getBoolean("NS000-047", false);
    	}
    	else
    	{
    		preferencesEditor.putBoolean("NS000-047", bondAdoptInProgress);
    	}
    	  	
    	if(preferences.contains("NS000-042"))
    	{
    		bondSerialNumber = preferences.getString("NS000-042","");
    	}
    	else
    	{
    		preferencesEditor.putString("NS000-042", bondSerialNumber);
    	}
        
    	if(preferences.contains("NS000-043"))
    	{
    		// Each key must be read with the getter type its setter writes with; SharedPreferences
    		// throws ClassCastException when, for example, a long stored under NS000-043 is read
    		// with getInt.
    		lastEKGrecording = preferences.getLong("NS000-043", 0);
    	}
    	else
    	{
    		preferencesEditor.putLong("NS000-043", lastEKGrecording);
    	}
     	if(preferences.contains("NS000-044"))
    	{
    		lastPEDrecording = preferences.getLong("NS000-044", 0);
    	}
    	else
    	{
    		preferencesEditor.putLong("NS000-044", lastPEDrecording);
    	}
     	if(preferences.contains("NS000-050"))
    	{
    		lastPEDsteps = preferences.getInt("NS000-050", 0);
    	}
    	else
    	{
    		preferencesEditor.putInt("NS000-050", lastPEDsteps);
    	}
     	if(preferences.contains("NS000-051"))
    	{
    		lastPEDcalories = preferences.getInt("NS000-051", 0);
    	}
    	else
    	{
    		preferencesEditor.putInt("NS000-051", lastPEDcalories);
    	}
     	if(preferences.contains("NS000-052"))
    	{
    		lastPEDdistance = preferences.getInt("NS000-052", 0);
    	}
    	else
    	{
    		preferencesEditor.putInt("NS000-052", lastPEDdistance);
    	}
     	if(preferences.contains("NS000-053"))
        {
                lastPEDenergy = preferences.getInt("NS000-053", 0);
        }
        else
        {
                preferencesEditor.putInt("NS000-053", lastPEDenergy);
        }        
     	if(preferences.contains("NS000-056"))
        {
                lastWalkActivityTime = preferences.getInt("NS000-056", 0);
        }
        else
        {
                preferencesEditor.putInt("NS000-056", lastWalkActivityTime);
        }
     	if(preferences.contains("NS000-057"))
        {
                lastRunActivityTime = preferences.getInt("NS000-057", 0);
        }
        else
        {
                preferencesEditor.putInt("NS000-057", lastRunActivityTime);
        }
     	if(preferences.contains("NS000-054"))
        {
                lastSYNCsessionID = preferences.getInt("NS000-054", 0);
        }
        else
        {
                preferencesEditor.putInt("NS000-054", lastSYNCsessionID);
        }
     	if(preferences.contains("NS000-055"))
        {
                lastPEDactCalories = preferences.getInt("NS000-055", 0);
        }
        else
        {
                preferencesEditor.putInt("NS000-055", lastPEDactCalories);
        }

     	if(preferences.contains("NS000-045"))
    	{
    		lastSLEEPrecording = preferences.getLong("NS000-045", 0);
    	}
    	else
    	{
    		preferencesEditor.putLong("NS000-045", lastSLEEPrecording);
    	}
     	if(preferences.contains("NS000-048"))
    	{
    		lastDIAGrecording = preferences.getLong("NS000-048", 0);
    	}
    	else
    	{
    		preferencesEditor.putLong("NS000-048", lastDIAGrecording);
    	}
     	if(preferences.contains("NS000-049"))
    	{
    		lastFATrecording = preferences.getLong("NS000-049", 0);
    	}
    	else
    	{
    		preferencesEditor.putLong("NS000-049", lastFATrecording);
    	}
     	// From here on the profile settings follow the same load-or-seed pattern; because defaults
     	// are seeded only when a key is missing, changing a default in initInstanceToDefaults
     	// affects only devices that have never stored that key.
     	if(preferences.contains("NS000-021"))
    	{
    		female = preferences.getBoolean("NS000-021", false);
    	}
    	else
    	{
    		preferencesEditor.putBoolean("NS000-021", female);
    	}
     	if(preferences.contains("NS000-023"))
    	{
    		height = preferences.getInt("NS000-023", 0);
    	}
    	else
    	{
    		preferencesEditor.putInt("NS000-023", height);
    	}
     	if(preferences.contains("NS000-022"))
    	{
    		weight = preferences.getInt("NS000-022", 0);
    	}
    	else
    	{
    		preferencesEditor.putInt("NS000-022", weight);
    	}
     	if(preferences.contains("NS000-024"))
    	{
    		bandOnRight = preferences.getBoolean("NS000-024", false);
    	}
    	else
    	{
    		preferencesEditor.putBoolean("NS000-024", bandOnRight);
    	}
     	if(preferences.contains("NS000-025"))
    	{
    		walkingStepLength = preferences.getInt("NS000-025", 0);
    	}
    	else
    	{
    		preferencesEditor.putInt("NS000-025", walkingStepLength);
    	}
     	if(preferences.contains("NS000-026"))
    	{
    		runningStepLength = preferences.getInt("NS000-026", 0);
    	}
    	else
    	{
    		preferencesEditor.putInt("NS000-026", runningStepLength);
    	}
     	if(preferences.contains("NS000-027"))
    	{
    		birthYear = preferences.getInt("NS000-027", 0);
    	}
    	else
    	{
    		preferencesEditor.putInt("NS000-027", birthYear);
    	}
     	if(preferences.contains("NS000-028"))
    	{
    		birthMonth = preferences.getInt("NS000-028", 0);
    	}
    	else
    	{
    		preferencesEditor.putInt("NS000-028", birthMonth);
    	}
     	if(preferences.contains("NS000-029"))
    	{
    		birthDay = preferences.getInt("NS000-029", 0);
    	}
    	else
    	{
    		preferencesEditor.putInt("NS000-029", birthDay);
    	}
     	if(preferences.contains("NS000-030"))
    	{
    		displayTime24Hour = preferences.getBoolean("NS000-030", false);
    	}
    	else
    	{
    		preferencesEditor.putBoolean("NS000-030", displayTime24Hour);
    	}
     	if(preferences.contains("NS000-032"))
    	{
    		// A stored value overrides the flag-based default, so the TGBleManager flag only
    		// decides the unit setting on a device where NS000-032 has never been written.
    		displayImperialUnits = preferences.getBoolean("NS000-032", false);
    	}
    	else
    	{
    		preferencesEditor.putBoolean("NS000-032", displayImperialUnits);
    	}
     	
    	if(preferences.contains("NS000-033"))
    	// goal data
    	{
    		goalSteps = preferences.getInt("NS000-033", 0);
    	}
    	else
    	{
    		preferencesEditor.putInt("NS000-033", goalSteps);
    	}
     	if(preferences.contains("NS000-034"))
    	// goal data
    	{
    		// A stored -2 is loaded as-is; whether the default is kept depends only on the key
    		// being present, not on its value.
    		goalDurationHour = preferences.getInt("NS000-034", 0);
    	}
    	else
    	{
    		preferencesEditor.putInt("NS000-034", goalDurationHour);
    	}
     	if(preferences.contains("NS000-037"))
    	// goal data
    	{
    		goalDurationMinute = preferences.getInt("NS000-037", 0);
    	}
    	else
    	{
    		preferencesEditor.putInt("NS000-037", goalDurationMinute);
    	}
     	if(preferences.contains("NS000-038"))
    	// goal data
    	{
    		goalDurationSecond = preferences.getInt("NS000-038", 0);
    	}
    	else
    	{
    		preferencesEditor.putInt("NS000-038", goalDurationSecond);
    	}
     	
     	if(preferences.contains("NS000-035"))
    	{
    		alarmHour = preferences.getInt("NS000-035", 0);
    	}
    	else
    	{
    		preferencesEditor.putInt("NS000-035", alarmHour);
    	}
     	if(preferences.contains("NS000-036"))
    	{
    		alarmMinute = preferences.getInt("NS000-036", 0);
    	}
    	else
    	{
    		preferencesEditor.putInt("NS000-036", alarmMinute);
    	}
     	if(preferences.contains("NS000-039"))
    	{
    		alarmRepeat = preferences.getInt("NS000-039", 0);
    	}
    	else
    	{
    		preferencesEditor.putInt("NS000-039", alarmRepeat);
    	}
     	// The two sent-once flags and the alarm time are persisted like the settings, so their
     	// state carries across restarts of the app.
     	if(preferences.contains("NS000-03A"))
    	{
    		goalDurationSentOnce = preferences.getBoolean("NS000-03A", false);
    	}
    	else
    	{
    		preferencesEditor.putBoolean("NS000-03A", goalDurationSentOnce);
    	}
     	if(preferences.contains("NS000-03B"))
    	{
    		alarmSentOnce = preferences.getBoolean("NS000-03B", false);
    	}
    	else
    	{
    		preferencesEditor.putBoolean("NS000-03B", alarmSentOnce);
    	}
     	if(preferences.contains("NS000-03C"))
    	{
    		alarmSetTime = preferences.getLong("NS000-03C", 0);
    	}
    	else
    	{
    		preferencesEditor.putLong("NS000-03C", alarmSetTime);
    	}
     	if(preferences.contains("NS000-058"))
    	{
    		algoHistoryFileName = preferences.getString("NS000-058", "default");
    	}
    	else
    	{
    		preferencesEditor.putString("NS000-058", algoHistoryFileName);
    	}
     	// Single commit for every default queued above; commit writes synchronously and its
     	// boolean result is not checked, so the loaded fields are in place even if this write does
     	// not succeed.
     	preferencesEditor.commit();
    }
    
	/**
	 * Zeroes all thirteen sync markers, each through its own setter and therefore its own commit;
	 * profile, goal and alarm settings are left as they are.
	 */
	public void resetLastRecords(long currentTime) {
		setLastEKGrecording(0);
    	setLastPEDrecording(0);
    	setLastPEDsteps(0);
    	setLastPEDcalories(0);
    	setLastPEDdistance(0);
    	setLastPEDenergy(0);
    	setLastSYNCsessionID(0);
    	setLastPEDactCalories(0);
    	setLastSLEEPrecording(0);
    	setLastDIAGrecording(0);
    	setLastFATrecording(0);
    	setLastWalkActivityTime(0);
    	setLastRunActivityTime(0);
    	// Clears alarmSentOnce when bit 0 of alarmRepeat is set or currentTime is strictly past
    	// alarmSetTime. Example: alarmRepeat 0 and alarmSetTime 1000 keep the flag at currentTime
    	// 900 or 1000 and clear it at 1100; with alarmRepeat 1 it is cleared at 900 as well.
    	if((alarmRepeat & 1) == 1 || currentTime > alarmSetTime) // repeating alarm or set time already passed
    	{
    		setAlarmSentOnce(false);
    	}
	}
	/**
	 * Restores defaults in memory, then persists them one setter at a time, each committing
	 * separately; the three null string defaults reach putString as null, which removes those
	 * keys.
	 */
	public void resetToDefaults() {
		 //override to defaults what go to user preferences
    	initInstanceToDefaults();
        // write the defaults to the preferences

    	setPerpherialId(perpherialId);
    	setBondToken(bondToken);
    	setBondAdoptInProgress(bondAdoptInProgress);
    	setBondSerialNumber(bondSerialNumber);
       
        // sync info
    	setLastEKGrecording(lastEKGrecording);
    	setLastPEDrecording(lastPEDrecording);
    	setLastPEDsteps(lastPEDsteps);
    	setLastPEDcalories(lastPEDcalories);
    	setLastPEDdistance(lastPEDdistance);
    	setLastPEDenergy(lastPEDenergy);
    	setLastWalkActivityTime(lastWalkActivityTime);
    	setLastRunActivityTime(lastRunActivityTime);
    	setLastSYNCsessionID(lastSYNCsessionID);
    	setLastPEDactCalories(lastPEDactCalories);
    	setLastSLEEPrecording(lastSLEEPrecording);
    	setLastDIAGrecording(lastDIAGrecording);
    	setLastFATrecording(lastFATrecording);
    	
    	// profile user config data
    	setFemale(female);
    	setHeight(height);
    	setWeight(weight);
    	setBandOnRight(bandOnRight);
    	setWalkingStepLength(walkingStepLength);
    	setRunningStepLength(runningStepLength);
    	setBirthYear(birthYear);
    	setBirthMonth(birthMonth);
    	setBirthDay(birthDay);
    	setDisplayTime24Hour(displayTime24Hour);
    	setDisplayImperialUnits(displayImperialUnits);
    	
    	setGoalSteps(goalSteps);
    	setGoalDurationHour(goalDurationHour);
    	setGoalDurationMinute(goalDurationMinute);
    	setGoalDurationSecond(goalDurationSecond);
    	setAlarmHour(alarmHour);
    	setAlarmMinute(alarmMinute);
    	setAlarmRepeat(alarmRepeat);
        
    	setGoalDurationSentOnce(goalDurationSentOnce);
    	setAlarmSentOnce(alarmSentOnce);
    	setAlarmSetTime(alarmSetTime);
	}
	
	
	/**
	 * Every setter from here on follows one pattern: assign the field, put the value under its
	 * key, commit immediately. The key must match the one read in initProfile and the put type
	 * must match the getter used there.
	 */
	public void setAlarmHour(int alarmHour)
	{
		this.alarmHour = alarmHour;
		preferencesEditor.putInt("NS000-035", alarmHour);
    	preferencesEditor.commit();
	}
	public void setAlarmMinute(int alarmMinute)
	{
		this.alarmMinute = alarmMinute;
		preferencesEditor.putInt("NS000-036", alarmMinute);
    	preferencesEditor.commit();
	}
	public void setAlarmRepeat(int alarmRepeat)
	{
		this.alarmRepeat = alarmRepeat;
		// Stored as given; only bit 0 of the value matters to resetLastRecords.
		preferencesEditor.putInt("NS000-039", alarmRepeat);
    	preferencesEditor.commit();
	}
	public void setAlarmSentOnce(boolean alarmSentOnce)
	{
		this.alarmSentOnce = alarmSentOnce;
		preferencesEditor.putBoolean("NS000-03B", alarmSentOnce);
    	preferencesEditor.commit();
	}
	public void setAlarmSetTime(long alarmSetTime)
	{
		this.alarmSetTime = alarmSetTime;
		// Sets the time resetLastRecords compares against: while currentTime is not past it,
		// resets of a non-repeating alarm leave alarmSentOnce as it is.
		preferencesEditor.putLong("NS000-03C", alarmSetTime);
    	preferencesEditor.commit();
	}
	public void setAlgoHistoryFileName(String algoHistoryFileName)
	{
		this.algoHistoryFileName = algoHistoryFileName;
		preferencesEditor.putString("NS000-058",algoHistoryFileName);
    	preferencesEditor.commit();
	}
	public void setBirthDay(int birthDay)
	{
		this.birthDay = birthDay;
		preferencesEditor.putInt("NS000-029", birthDay);
    	preferencesEditor.commit();
	}
	public void setBirthMonth(int birthMonth)
	{
		this.birthMonth = birthMonth;
		preferencesEditor.putInt("NS000-028", birthMonth);
    	preferencesEditor.commit();
	}
	public void setBirthYear(int birthYear)
	{
		this.birthYear = birthYear;
		preferencesEditor.putInt("NS000-027", birthYear);
    	preferencesEditor.commit();
	}
	
	public void setBandOnRight(boolean bandOnRight)
	{
		this.bandOnRight = bandOnRight;
		preferencesEditor.putBoolean("NS000-024", bandOnRight);
    	preferencesEditor.commit();
	}
	public void setBondAdoptInProgress(boolean bondAdoptInProgress)
	{
		this.bondAdoptInProgress = bondAdoptInProgress;
		preferencesEditor.putBoolean("NS000-047", bondAdoptInProgress);
    	preferencesEditor.commit();
	}
	public void setBondSerialNumber(String bondSerialNumber)
	{
		this.bondSerialNumber = bondSerialNumber;
		preferencesEditor.putString("NS000-042", bondSerialNumber);
    	preferencesEditor.commit();
	}
	public void setBondToken(String bondToken)
	{
		this.bondToken = bondToken;
		// A null token removes the key; an empty string is stored, but initProfile then still
		// leaves bondToken null.
		preferencesEditor.putString("NS000-041", bondToken);
    	preferencesEditor.commit();
	}
	public void setDisplayImperialUnits(boolean displayImperialUnits)
	{
		this.displayImperialUnits = displayImperialUnits;
		// Once written, this stored value wins over the flag-based default in every later
		// initProfile.
		preferencesEditor.putBoolean("NS000-032", displayImperialUnits);
    	preferencesEditor.commit();
	}
	public void setDisplayTime24Hour(boolean displayTime24Hour)
	{
		this.displayTime24Hour = displayTime24Hour;
		preferencesEditor.putBoolean("NS000-030", displayTime24Hour);
    	preferencesEditor.commit();
	}
	public void setFemale(boolean female)
	{
		this.female = female;
		preferencesEditor.putBoolean("NS000-021", female);
    	preferencesEditor.commit();
	}
	public void setGoalDurationHour(int goalDurationHour)
	{
		this.goalDurationHour = goalDurationHour;
		preferencesEditor.putInt("NS000-034", goalDurationHour);
    	preferencesEditor.commit();
	}
	public void setGoalDurationMinute(int goalDurationMinute)
	{
		this.goalDurationMinute = goalDurationMinute;
		preferencesEditor.putInt("NS000-037", goalDurationMinute);
    	preferencesEditor.commit();
	}
	public void setGoalDurationSecond(int goalDurationSecond)
	{
		this.goalDurationSecond = goalDurationSecond;
		preferencesEditor.putInt("NS000-038", goalDurationSecond);
    	preferencesEditor.commit();
	}
	public void setGoalDurationSentOnce(boolean goalDurationSentOnce)
	{
		this.goalDurationSentOnce = goalDurationSentOnce;
		preferencesEditor.putBoolean("NS000-03A", goalDurationSentOnce);
    	preferencesEditor.commit();
	}
	public void setGoalSteps(int goalSteps)
	{
		this.goalSteps = goalSteps;
		preferencesEditor.putInt("NS000-033", goalSteps);
    	preferencesEditor.commit();
	}
	public void setHeight(int height)
	{
		this.height = height;
		preferencesEditor.putInt("NS000-023", height);
    	preferencesEditor.commit();
	}
	public void setLastDIAGrecording(long lastDIAGrecording)
	{
		this.lastDIAGrecording = lastDIAGrecording;
		preferencesEditor.putLong("NS000-048", lastDIAGrecording);
    	preferencesEditor.commit();
	}
	public void setLastEKGrecording(long lastEKGrecording)
	{
		this.lastEKGrecording = lastEKGrecording;
		// Written with putLong, so NS000-043 must keep being read with getLong.
		preferencesEditor.putLong("NS000-043", lastEKGrecording);
    	preferencesEditor.commit();
	}
	public void setLastFATrecording(long lastFATrecording)
	{
		this.lastFATrecording = lastFATrecording;
		preferencesEditor.putLong("NS000-049", lastFATrecording);
    	preferencesEditor.commit();
	}
	public void setLastPEDactCalories(int lastPEDactCalories)
	{
		this.lastPEDactCalories = lastPEDactCalories;
		preferencesEditor.putInt("NS000-055", lastPEDactCalories);
    	preferencesEditor.commit();
	}
	public void setLastPEDcalories(int lastPEDcalories)
	{
		this.lastPEDcalories = lastPEDcalories;
		preferencesEditor.putInt("NS000-051", lastPEDcalories);
    	preferencesEditor.commit();
	}
	public void setLastPEDdistance(int lastPEDdistance)
	{
		this.lastPEDdistance = lastPEDdistance;
		preferencesEditor.putInt("NS000-052", lastPEDdistance);
    	preferencesEditor.commit();
	}
	public void setLastPEDenergy(int lastPEDenergy)
	{
		this.lastPEDenergy = lastPEDenergy;
		preferencesEditor.putInt("NS000-053", lastPEDenergy);
    	preferencesEditor.commit();
	}
	public void setLastPEDrecording(long lastPEDrecording)
	{
		this.lastPEDrecording = lastPEDrecording;
		preferencesEditor.putLong("NS000-044", lastPEDrecording);
    	preferencesEditor.commit();
	}
	public void setLastPEDsteps(int lastPEDsteps)
	{
		this.lastPEDsteps = lastPEDsteps;
		preferencesEditor.putInt("NS000-050", lastPEDsteps);
    	preferencesEditor.commit();
	}
	public void setLastRunActivityTime(int lastRunActivityTime)
	{
		this.lastRunActivityTime= lastRunActivityTime;
		preferencesEditor.putInt("NS000-057", lastRunActivityTime);
    	preferencesEditor.commit();
	}
	public void setLastSLEEPrecording(long lastSLEEPrecording)
	{
		this.lastSLEEPrecording = lastSLEEPrecording;
		preferencesEditor.putLong("NS000-045", lastSLEEPrecording);
    	preferencesEditor.commit();
	}
	public void setLastSYNCsessionID(int lastSYNCsessionID)
	{
		this.lastSYNCsessionID = lastSYNCsessionID;
		preferencesEditor.putInt("NS000-054", lastSYNCsessionID);
    	preferencesEditor.commit();
	}
	public void setLastWalkActivityTime(int lastWalkActivityTime)
	{
		this.lastWalkActivityTime= lastWalkActivityTime;
		preferencesEditor.putInt("NS000-056", lastWalkActivityTime);
    	preferencesEditor.commit();
	}
	public void setPerpherialId(String perpherialId)
	{
		this.perpherialId = perpherialId;
		// A null id removes NS000-040, so the next initProfile keeps the null default and does not
		// store it.
		preferencesEditor.putString("NS000-040", perpherialId);
    	preferencesEditor.commit();
	}
	public void setRunningStepLength(int runningStepLength)
	{
		this.runningStepLength = runningStepLength;
		preferencesEditor.putInt("NS000-026", runningStepLength);
    	preferencesEditor.commit();
	}
	public void setWalkingStepLength(int walkingStepLength)
	{
		this.walkingStepLength = walkingStepLength;
		preferencesEditor.putInt("NS000-025", walkingStepLength);
    	preferencesEditor.commit();
	}
	public void setWeight(int weight)
	{
		this.weight = weight;
		// No range check is done; whatever value is given is committed and loaded back unchanged
		// by initProfile.
		preferencesEditor.putInt("NS000-022", weight);
    	preferencesEditor.commit();
	}
}
