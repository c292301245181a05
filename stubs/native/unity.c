/*
 * Stand-in for the Unity engine's native libraries libmain and libunity, which
 * com.norvonor.Patch.InitNorvoNor loads before the patch library. The engine is
 * not rebuilt: both are built empty from this file.
 */
