/*
 * Serves a paged view of the query log for an admin screen. It reads filters from the request,
 * picks the monthly log table from the first date, counts the matching rows, and then selects the
 * current page into table/data/row elements. Finally it replaces the contract ids in those rows
 * with contract titles. selectQueryLog fills two shared structures, a comma-separated id buffer
 * and a map from contract id to its rows, and setContractTitles then reads both, so selectQueryLog
 * must run first.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.Page;

public class ActionFindQueryLog extends ActionBase {
    @Override
    public void doAction()
            throws Exception {
        // Параметры
        // пользователь
        int userId = getIntParameter("userId", -1);
        // Either date may be absent; when date1 is missing the calendar keeps the current time, so
        // the current month's table is used.
        Date date1 = getDateParameter("date1", null);
        Date date2 = getDateParameter("date2", null);

        Calendar cal1 = new GregorianCalendar();
        if (date1 != null) {
            cal1.setTime(date1);
        }

        int mm = cal1.get(Calendar.MONTH) + 1;
        int yy = cal1.get(Calendar.YEAR);

        String actionList = getParameter("actionList", null);
        String cidList = getParameter("contractList", null);

        Page page = getPage();

        StringBuffer buf = new StringBuffer();

        Map<String, List<Element>> contractElement = new HashMap<>();

        Element table = createElement(rootNode, "table");
        Element data = createElement(table, "data");

        // The table name ends with a four-digit year and a two-digit month, so month 3 becomes the
        // year followed by 03. Only date1's month is used, so a range that spans months is read
        // from that one table.
        String tableName = "query_log_" + yy + (mm < 10 ? "0" : "") + mm;
        selectQueryLog(data, buf, contractElement, tableName, userId, actionList,
                cidList, date1, date2, page);

        setPageAttribute(table, page);
        table.setAttribute("allRecord", String.valueOf(page.getRecordCount()));

        // The title lookup is skipped when no row had a positive contract id, which keeps the IN
        // list from being empty.
        if (buf.length() > 0) {
           setContractTitles( contractElement, buf );
        }
    }

    private void selectQueryLog(Element data, StringBuffer buf, Map<String, List<Element>> contractElement, String tableName, int userId, String actionList,
                                String cidList, Date date1, Date date2, Page page) throws Exception {

        String from = " FROM " + tableName
                + " AS t1, user AS t2";
        String where = " WHERE t1.user=t2.id";

        // The action table is joined only when an action filter is given, because buildWhereString
        // filters on t3.id in exactly that case.
        if (actionList != null && actionList.length() > 0) {
            from += ", user_module_action AS t3";
            where += " AND t1.action=t3.action AND t1.module=t3.module";
        }

        where = buildWhereString(userId, actionList, cidList, where);

        String countQuery = "SELECT COUNT(*) " + from + where;

        // The count and the page query share the same FROM and WHERE, so the total and the paged
        // rows agree. The two date placeholders are the last two added by buildWhereString and the
        // only ones, hence indexes 1 and 2.
        try ( PreparedStatement ps = con.prepareStatement(countQuery) ) {
            ps.setDate(1, TimeUtils.convertDateToSqlDate(date1));
            ps.setDate(2, TimeUtils.convertDateToSqlDate(date2));
            try ( ResultSet rs = ps.executeQuery() ) {
                if (rs.next()) {
                    Page.setRecordCount( page, rs.getInt( 1 ) );
                }
            }
        }

        String query = "SELECT t2.name, t1.ip, t1.dt, t1.query, t1.cid, concat( t1.module, ' + ', t1.action )"
                + from + where + " ORDER BY t1.dt" + Page.toSqlLimit( page );

        try ( PreparedStatement ps = con.prepareStatement(query) ) {
            ps.setDate(1, TimeUtils.convertDateToSqlDate(date1));
            ps.setDate(2, TimeUtils.convertDateToSqlDate(date2));
            try ( ResultSet rs = ps.executeQuery() ) {
                while (rs.next()) {
                    String cid = rs.getString( 5 );
                    String queryStr = rs.getString( 4 );

                    StringBuffer buf1 = new StringBuffer();
                    // Newlines in the logged query are joined with '; ' so it stays on one line.
                    // StringTokenizer drops empty tokens, so 'a\n\nb' becomes 'a; b'.
                    if (queryStr != null) {
                        StringTokenizer st = new StringTokenizer(queryStr, "\n");
                        while (st.hasMoreTokens()) {
                            buf1.append(st.nextToken());
                            if (st.hasMoreTokens()) {
                                buf1.append("; ");
                            }
                        }
                    }

                    // f4 first holds the raw contract id and is overwritten with the contract
                    // title later if that contract is found.
                    Element element = createElement(data, "row");
                    element.setAttribute("f0", buf1.toString());
                    element.setAttribute("f1", rs.getString(3));
                    element.setAttribute("f2", rs.getString(1));
                    element.setAttribute("f3", rs.getString(2));
                    element.setAttribute("f4", cid);
                    element.setAttribute("f5", rs.getString(6));

                    // A null or non-positive contract id reads as 0 or less here, so that row is
                    // neither queued for lookup nor mapped. A contract seen in several rows is
                    // appended to the buffer once per row and keeps all its rows in the map.
                    if (rs.getInt( 5 ) > 0) {
                        if (buf.length() > 0) buf.append(", ");

                        buf.append(cid);

                        List<Element> list = contractElement.get(cid);
                        if (list == null) {
                            list = new ArrayList<>();
                            contractElement.put(cid, list);
                        }
                        list.add(element);
                    }
                }
            }
        }
    }

    private void setContractTitles( Map<String, List<Element>> contractElement, StringBuffer buf ) throws Exception {
        // The ids come from the buffer built while reading rows. Contracts with no match in the
        // contract table leave their rows showing the numeric id.
        String query = "SELECT id, title FROM contract WHERE id IN ( " + buf.toString() + " )";
        try ( PreparedStatement ps = con.prepareStatement( query ); ResultSet rs = ps.executeQuery() ){
            while( rs.next() ) {
                String contractTitle = rs.getString(2);
                List<Element> list = contractElement.get(rs.getString(1));
                for( Element element : list ) {
                    element.setAttribute("f4", contractTitle);
                }
            }
        }
    }

    private String buildWhereString(int userId, String actionList, String cidList, String query) {
        if (userId > -1) {
            query += " AND t1.user=" + userId;
        }

        if (cidList != null && cidList.length() > 0) {
            query += " AND t1.cid IN ( " + checkIdList(cidList) + " )";
        }

        if (actionList != null && actionList.length() > 0) {
            query += " AND t3.id IN ( " + checkIdList(actionList) + " )";
        }

        // The date window covers both days: rows from date1 onward, up to but not including the
        // day after date2.
        query += " AND t1.dt>=? AND t1.dt<DATE_ADD( ?, INTERVAL 1 DAY )";
        return query;
    }

    // списки подставляются в запрос напрямую, поэтому допускаются только числа через запятую
    private static String checkIdList(String idList) {
        // The pattern admits digits, whitespace, commas and minus signs, and also the empty
        // string, so '1, 2,3' passes while '1;2' throws IllegalArgumentException.
        if (!idList.matches("[\\d\\s,\\-]*")) {
            throw new IllegalArgumentException("Invalid id list: " + idList);
        }
        return idList;
    }
}
