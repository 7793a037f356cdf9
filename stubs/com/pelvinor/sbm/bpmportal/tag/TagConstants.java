// Stand-in for the BPM portal's interface of tag constants (no constant is read by the BizSolo tags).
package com.pelvinor.sbm.bpmportal.tag;

public interface TagConstants {
}
