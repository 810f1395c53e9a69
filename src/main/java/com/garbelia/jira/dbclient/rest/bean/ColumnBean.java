/*
 * Carries one column's name, label, type and size to JAXB, which reads the private fields directly
 * under FIELD access, so only the name needs a getter for Java callers.
 */
package com.garbelia.jira.dbclient.rest.bean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class ColumnBean {
    @XmlElement
    private String name;

    @XmlElement
    private String label;

    @XmlElement
    private String type;

    @XmlElement
    private int size;

    public ColumnBean(String _name, String _label, String _type, int _size) {
        name = _name;
        label = _label;
        type = _type;
        size = _size;
    }

    public String getName() {
        return name;
    }
}
