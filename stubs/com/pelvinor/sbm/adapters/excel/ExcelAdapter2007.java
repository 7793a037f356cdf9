// Stand-in for the platform's Excel 2007 adapter: a managed adapter whose document outputs map document names to
// their content (only its class is named by the callers).
package com.pelvinor.sbm.adapters.excel;

import com.pelvinor.sbm.adapters.framework.ManagedAdapter;

public class ExcelAdapter2007 extends ManagedAdapter {
}
