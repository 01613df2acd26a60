/*
 * A class with no members, used only as the type of New_startactivity's utils field.
 */
package com.gardevo.clappphonefinder.fake;

public class ProjectUtils {
}
