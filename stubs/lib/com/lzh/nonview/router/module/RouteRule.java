// Stand-in for the Router library (com.lzh.nonview.router, not served): only the members this app calls.
package com.lzh.nonview.router.module;

/** One rule of the route table: the class a route opens. */
public class RouteRule {
    private final String ruleClz;

    public RouteRule(String ruleClz) {
        this.ruleClz = ruleClz;
    }

    public String getRuleClz() {
        return ruleClz;
    }
}
