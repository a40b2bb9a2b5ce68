package com.pt.ws;

import java.util.List;

/** Looks up the firmware newer than a tracker's, for "HOS" trackers. */
public class CHFirmwareMgt
{
	public static List<Firmware> get(TrackerInfo ti, PtError err)
	{
		return FirmwareMgt.fetch("/ch/firmware?", ti, err);
	}
}
