/*
 * Gives static debug entry points that forward to M11Debug.log at development severity, and each
 * logging call is gated by M11Debug.Development, so nothing is logged while that flag is off. The
 * group, stream and mode setters keep no state, and the query methods return fixed values.
 */
package com.meldevo.m11.debug;

import java.io.OutputStream;
import java.util.Vector;

public class DEBUG {
	public static void Log(String aMsg) {
		if (M11Debug.Development) M11Debug.log(M11Debug.kSeverityDevelopment, aMsg);
	}
	public static void Log(String aGroup, String aMsg) {
		if (M11Debug.Development) M11Debug.log(M11Debug.kSeverityDevelopment, aGroup, aMsg);
	}
	public static void Log(String aGroup, String aMsg, IDebugModel aModel) {
		if (M11Debug.Development) M11Debug.log(M11Debug.kSeverityDevelopment, aGroup, aMsg);
	}
	/**
	 * Only a false condition produces output, and only when Development is set. PostCondition
	 * below behaves the same way.
	 */
	public static void PreCondition(boolean aCondition, String aMsg) {
		if (aCondition == false && M11Debug.Development) M11Debug.log(M11Debug.kSeverityDevelopment, aMsg);
	}
	public static void PostCondition(boolean aCondition, String aMsg) {
		if (aCondition == false && M11Debug.Development) M11Debug.log(M11Debug.kSeverityDevelopment, aMsg);
	}
	public static void EnableGroup(String aGroup, boolean aState) {
	}
	public static void EnableAllGroups(boolean aState) {
	}
	public static Vector GetGroups() {
		Vector debug_groups = new Vector();

		return debug_groups;
	}
	/**
	 * Trace logs exactly as the one-argument Log does.
	 */
	public static void Trace(String aMsg) {
		if (M11Debug.Development) M11Debug.log(M11Debug.kSeverityDevelopment, aMsg);
	}
	public static OutputStream CreateFileOutputStream(String aPath) {
		return null;
	}
	public static boolean SetOutputStream(OutputStream aStream) {
		return false;
	}
	public static void SetLogging(boolean aState) {
	}
	public static void SetTracing(boolean aState) {
	}
	public static boolean IsLogging() {
		return true;
	}
	public static boolean IsTracing() {
		return true;
	}
	public static void Break() {
		int i = 0;
	}
}
