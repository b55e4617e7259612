// Stand-in for Fetch2 (not served by any registry here): only what this app calls.
package com.tonyodev.fetch2;

public enum Priority { LOW, NORMAL, HIGH }
