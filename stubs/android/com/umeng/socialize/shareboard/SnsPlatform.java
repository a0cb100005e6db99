// Stand-in for the Umeng social SDK, an outside library that no registry serves.
package com.umeng.socialize.shareboard;

public class SnsPlatform {
}
