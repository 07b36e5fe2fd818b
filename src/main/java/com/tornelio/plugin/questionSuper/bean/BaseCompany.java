package com.tornelio.plugin.questionSuper.bean;

/**
 * One entry of the company tree CompanyDao flattens: its id, name, depth (0 at the top), parent
 * id and whether it has children.
 */
public class BaseCompany {
    /**
     * There are no getters. Gson writes these private fields under their own names and in this
     * order, so renaming or reordering one changes the posted JSON.
     */
    private String companyID;
    private String companyName;
    private int companyLevel;
    /**
     * Top-level entries have "" here.
     */
    private String parentCompanyID;
    private boolean hasChildCompany;

    public void setCompanyID(String companyID) {
        this.companyID = companyID;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setCompanyLevel(int companyLevel) {
        this.companyLevel = companyLevel;
    }

    public void setParentCompanyID(String parentCompanyID) {
        this.parentCompanyID = parentCompanyID;
    }

    public void setHasChildCompany(boolean hasChildCompany) {
        this.hasChildCompany = hasChildCompany;
    }
}
