package com.fenmetix.libopensdk.event;

/**
 * Posted when an OpenSDK activity resumes.
 */
public class ResumeEvent {
}
