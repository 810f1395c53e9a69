/*
 * Describes one table, with its prefix, name and columns in the order they were added, for XML
 * output inside MetaBean's table list.
 */
package com.garbelia.jira.dbclient.rest.bean;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "")
@XmlAccessorType(XmlAccessType.FIELD)
public class TableBean {
    @XmlElement
    private String prefix;

    @XmlElement
    public String name;

    @XmlElement
    public List<ColumnBean> columns = new ArrayList<ColumnBean>();

    /**
     * The columns list starts empty; prefix and name are taken as given, including null.
     */
    public TableBean(String _prefix, String _name) {
    	prefix = _prefix;
        name = _name;
    }



    public void addColumn(ColumnBean col) {
        columns.add(col);
    }

    /**
     * Builds the ColumnBean from the four values and appends it, the same as passing one to
     * addColumn(ColumnBean).
     */
    public void addColumn(String name,String label,String type,int size) {
        columns.add(new ColumnBean(name,label,type,size));
    }

    public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<ColumnBean> getColumns() {
		return columns;
	}

	public void setColumns(List<ColumnBean> columns) {
		this.columns = columns;
	}



	public String getPrefix() {
		return prefix;
	}



	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

}
