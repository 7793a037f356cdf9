// Stand-in for the BPM portal's wrapper of a business object being edited (a Spring bean wrapper).
package com.pelvinor.sbm.bpmportal.domain;

import org.springframework.beans.BeanWrapperImpl;

public class BusinessObjectWrapper extends BeanWrapperImpl {

    public BusinessObjectWrapper(Object businessObject) {
        super(businessObject);
    }
}
