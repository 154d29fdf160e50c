/*
 * Reads and writes tariff plans in the tariff_plan table, along with the module trees hanging off
 * each plan. A plan points through tree_id to a tariff_tree row, module_tariff_tree rows attach
 * one tree per module to that tree, and mtree_node rows form each module tree's hierarchy through
 * parent_node. Listing and lookup by title go through the directory base class, with getFromRS and
 * updateImpl mapping columns to the TariffPlan bean. The remaining methods run their own SQL on
 * the shared connection con. Copying inserts the plan row, then a new tariff tree, links the two,
 * and clones every module tree with its nodes while remapping node parent ids.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.dao;

import java.math.BigDecimal;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import ru.seltevo.bgbilling.common.dao.AbstractDirectoryIdDao;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlanSearchParameters;
import ru.seltevo.bgbilling.kernel.tariff.server.bean.TariffTreeBuilder;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Id;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

/**
 * No method here commits or rolls back, so for multi-statement work such as copying a plan, the
 * caller's connection settings decide what is kept if a step fails.
 */
public class TariffPlanDao
    extends AbstractDirectoryIdDao<TariffPlan>
{
    public TariffPlanDao( Connection con )
    {
        super( con, "tariff_plan", 0 );
    }

    public Map<Integer, TariffPlan> getTariffPlanMap()
        throws SQLException
    {
        // Built from the title-ordered list(), so it holds every plan keyed by id.
        return Id.newMap( list() );
    }

    @Override
    public List<TariffPlan> list()
        throws SQLException
    {
        // A null filter selects all rows, and the "title" argument sorts them by title.
        return super.list( null, "title" );
    }

    @Deprecated
    public List<TariffPlan> getTariffPlanList( List<Integer> idFilter )
        throws SQLException
    {
        // Only forwards to list(List) and keeps its empty-filter behaviour.
        return list( idFilter );
    }

    /**
     * Returns the plans whose ids appear in idFilter, sorted by title; ids matching no row are
     * simply absent from the result.
     */
    public List<TariffPlan> list( List<Integer> idFilter )
        throws SQLException
    {
        List<TariffPlan> result = new ArrayList<>();
        // A null or empty filter yields an empty list, not every plan; callers wanting all plans
        // use list().
        if( idFilter == null || idFilter.isEmpty() )
        {
            return result;
        }
        // Utils.toString joins the ids into the IN clause text, so idFilter must hold only the ids
        // to be matched.
        String query = "SELECT * FROM tariff_plan WHERE id IN ( " + Utils.toString( idFilter ) + " ) ORDER BY title";
        try( Statement st = con.createStatement(); ResultSet rs = st.executeQuery( query ) )
        {
            while( rs.next() )
            {
                result.add( getFromRS( rs ) );
            }
        }
        return result;
    }

    /**
     * Chooses the plans offered to a contract: the default plan unconditionally, plus plans whose
     * face filter and title pattern accept the contract and whose label filter, if any, shares a
     * label with it.
     */
    public List<TariffPlan> getTariffPlanList( int defaultTariffPlanId, List<Integer> contractLabelIds, int face, String title )
        throws SQLException
    {
        List<TariffPlan> result = new ArrayList<>();
        // A stored face of 0 accepts any face; otherwise the stored value is the face plus one, so
        // a stored 2 matches argument face 1. The title is the LIKE subject and pattern the
        // template, so a pattern of '%' accepts any title, and an empty or NULL pattern also
        // accepts.
        String query = "SELECT * FROM tariff_plan WHERE id=? OR ( (face = 0 OR face - 1 = ?) AND (? LIKE pattern OR pattern = '' OR pattern IS NULL ) ) ORDER BY title";
        try( PreparedStatement ps = con.prepareStatement( query ) )
        {
            ps.setInt( 1, defaultTariffPlanId );
            ps.setInt( 2, face );
            ps.setString( 3, title );
            try( ResultSet rs = ps.executeQuery() )
            {
                while( rs.next() )
                {
                    List<Integer> list = Utils.toIntegerList( rs.getString( "contract_label_ids" ) );
                    // The label filter is applied in Java because contract_label_ids is stored as
                    // list text. The default plan is exempt, and an empty list means no label
                    // restriction. Example: plan labels [3, 7] with contract labels [7] is kept;
                    // with contract labels [] it is skipped. contractLabelIds is iterated here, so
                    // it must be non-null whenever a non-default plan carries labels.
                    if( rs.getInt( "id" ) != defaultTariffPlanId && !list.isEmpty() && !listInList( list, contractLabelIds ) )
                    {
                        continue;
                    }
                    result.add( getFromRS( rs ) );
                }
            }
        }
        return result;

    }

    /**
     * Проверка есть ли в списке listA элемент listB
     */
    private boolean listInList( List<Integer> listA, List<Integer> listB )
    {
        // Stops at the first element of listB found in listA; an empty listB gives false.
        boolean result = false;
        for( int labelId : listB )
        {
            if( listA.contains( labelId ) )
            {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Copies a plan, its tariff tree, every module tree of that tree and all their nodes, and
     * returns the new plan's id.
     */
    public int copyTariffPlan( int tariffPlanId )
        throws SQLException
    {
        int copyTpId = 0;
        TariffPlan tariffPlan = get( tariffPlanId );
        // The copied row is inserted without a tree_id; the UPDATE below links it to the new tree.
        copyTpId = copyTariffPlan( tariffPlan );

        // копируем дерево тарифного плана
        int treeId = getTariffPlanTreeId( tariffPlanId );

        int copyTreeId = 0;
        // The new tree is a root tree with parent_tree 0, created before any module tree can
        // reference it.
        String query = "INSERT INTO tariff_tree ( parent_tree ) VALUES ( 0 )";
        try( PreparedStatement ps = con.prepareStatement( query, Statement.RETURN_GENERATED_KEYS ) )
        {
            ps.executeUpdate();
            copyTreeId = ServerUtils.lastInsertId( ps );
        }

        query = "UPDATE tariff_plan SET tree_id=? WHERE id=?";
        try( PreparedStatement ps = con.prepareStatement( query ) )
        {
            ps.setInt( 1, copyTreeId );
            ps.setInt( 2, copyTpId );
            ps.executeUpdate();
        }

        // Each source module tree is cloned under the new tree, together with its nodes.
        query = "SELECT * FROM module_tariff_tree WHERE tree_id=?";
        try( PreparedStatement ps = con.prepareStatement( query ) )
        {
            ps.setInt( 1, treeId );
            try( ResultSet rs = ps.executeQuery() )
            {
                String copyModuleTariffTreeQuery = "INSERT INTO module_tariff_tree (mid, tree_id, parent_tree, lm) VALUES ( ?, ?, ?, ? )";
                // Sorting by parent_node puts root nodes (parent 0) first, yet insertNodeCopy
                // copies a missing parent on demand, so correctness does not depend on this order.
                String selectNodeQuery = "SELECT * FROM mtree_node WHERE mtree_id=? ORDER BY parent_node";
                try( PreparedStatement psModuleTariffTree = con.prepareStatement( copyModuleTariffTreeQuery, Statement.RETURN_GENERATED_KEYS );
                     PreparedStatement psSelectNode = con.prepareStatement( selectNodeQuery ) )
                {
                    // Parameters 2 and 4 stay bound across executions, so every copied module tree
                    // shares the new tree id and one lm timestamp.
                    psModuleTariffTree.setInt( 2, copyTreeId );
                    psModuleTariffTree.setLong( 4, System.currentTimeMillis() );


                    // Maps old node ids to new ones; it is created once for the whole copy, so it
                    // accumulates mappings from every module tree.
                    Map<Integer, Integer> linkNodeIds = new HashMap<>();
                    while( rs.next() )
                    {
                        psModuleTariffTree.setInt( 1, rs.getInt( "mid" ) );
                        // parent_tree is copied unchanged from the source row, not remapped.
                        psModuleTariffTree.setInt( 3, rs.getInt( "parent_tree" ) );
                        psModuleTariffTree.executeUpdate();

                        int newMTreeId = ServerUtils.lastInsertId( psModuleTariffTree );
                        int mtreeId = rs.getInt( "id" );

                        psSelectNode.setInt( 1, mtreeId );

                        String insertNodeQuery = "INSERT INTO mtree_node ( parent_node, mtree_id, type, data, pos ) VALUES ( ?, ?, ?, ?, ? )";
                        try( PreparedStatement psInsertNode = con.prepareStatement( insertNodeQuery, Statement.RETURN_GENERATED_KEYS ) )
                        {
                            // mtree_id is bound once here, so every node copied through this
                            // statement lands in the new module tree, including parents inserted
                            // recursively.
                            psInsertNode.setInt( 2, newMTreeId );

                            // Insertion order follows the query order, and lookup by old id lets
                            // insertNodeCopy find a parent that has not been copied yet.
                            Map<Integer, TreeNode> nodeMap = new LinkedHashMap<>();
                            try( ResultSet nodesRS = psSelectNode.executeQuery() )
                            {
                                while( nodesRS.next() )
                                {
                                    TreeNode node = new TreeNode();
                                    node.parentNodeId = nodesRS.getInt( "parent_node" );
                                    node.id = nodesRS.getInt( "id" );
                                    node.pos = nodesRS.getInt( "pos" );
                                    node.data = nodesRS.getString( "data" );
                                    node.type = nodesRS.getString( "type" );

                                    nodeMap.put( node.id, node );
                                }
                            }
                            // Nodes already copied as some other node's parent are skipped inside
                            // insertNodeCopy.
                            for( TreeNode treeNode : nodeMap.values() )
                            {
                                insertNodeCopy( linkNodeIds, psInsertNode, nodeMap, treeNode );
                            }
                        }
                    }
                }
            }
        }
        return copyTpId;
    }

    /**
     * Inserts a copy of one node and returns its new id, or 0 if it was already copied. The parent
     * is resolved as follows: 0 stays 0; a parent already copied maps to its new id; a parent
     * present in oldNodeMap but not yet copied is copied first, recursively; any other parent id
     * is kept as is. Example: if node 11 (parent 10) is met before node 10, node 10 is inserted
     * first (say as 50), then 11 is inserted with parent 50.
     */
    protected int insertNodeCopy( Map<Integer, Integer> linkNodeIds,
                                  PreparedStatement psInsertNode, Map<Integer, TreeNode> oldNodeMap, TreeNode oldTreeNode )
        throws SQLException
    {
        // The 0 result never becomes a parent id, because the recursive branch only runs for
        // parents absent from linkNodeIds.
        if( linkNodeIds.get( oldTreeNode.id ) != null )
        {
            return 0;
        }
        int newParentNodeId;
        if( oldTreeNode.parentNodeId == 0 )
        {
            newParentNodeId = 0;
        }
        else if( linkNodeIds.get( oldTreeNode.parentNodeId ) != null )
        {
            newParentNodeId = linkNodeIds.get( oldTreeNode.parentNodeId );
        }
        else if( oldNodeMap.get( oldTreeNode.parentNodeId ) != null )
        {
            TreeNode oldParentNode = oldNodeMap.get( oldTreeNode.parentNodeId );
            newParentNodeId = insertNodeCopy( linkNodeIds, psInsertNode, oldNodeMap, oldParentNode );
            psInsertNode.setInt( 1, newParentNodeId );
        }
        else
        {
            newParentNodeId = oldTreeNode.parentNodeId;
        }
        // Bound only after any recursive call, since the recursion reuses this statement and
        // overwrites parameters 1 and 3–5.
        psInsertNode.setInt( 1, newParentNodeId );
        psInsertNode.setString( 3, oldTreeNode.type );
        psInsertNode.setString( 4, oldTreeNode.data );
        psInsertNode.setInt( 5, oldTreeNode.pos );
        psInsertNode.executeUpdate();

        int newNodeId = ServerUtils.lastInsertId( psInsertNode );
        // Recorded so that later children and repeat visits resolve to this copy instead of
        // inserting it again.
        linkNodeIds.put( oldTreeNode.id, newNodeId );

        return newNodeId;
    }

    /**
     * Saves a node of module tree mtreeId: a new node (id 0) is inserted with all its fields and
     * gets its id, an existing one updates only its data.
     */
    public void updateNode( int mtreeId, TreeNode node )
        throws SQLException
    {
        // Ids greater than zero update the row; zero or negative ids take the insert path.
        if( node.id > 0 )
        {
            // Only data changes; parent_node, type and pos of an existing node stay as stored.
            try( PreparedStatement ps = con.prepareStatement( "UPDATE mtree_node SET data=? WHERE id=?" ) )
            {
                ps.setString( 1, node.data );
                ps.setInt( 2, node.id );
                ps.executeUpdate();
            }
            return;
        }
        try( PreparedStatement ps = con.prepareStatement( "INSERT INTO mtree_node ( parent_node, mtree_id, type, data, pos ) VALUES ( ?, ?, ?, ?, ? )", Statement.RETURN_GENERATED_KEYS ) )
        {
            // Parameters 1 and 2 are bound here because insertNode fills only parameters 3–5.
            ps.setInt( 1, node.parentNodeId );
            ps.setInt( 2, mtreeId );
            // Writes the generated key back so the caller's node now refers to the saved row.
            node.id = insertNode( ps, node );
        }
    }

    /**
     * Binds type, data and pos as parameters 3–5, executes, and returns the generated key. The
     * caller must bind parameters 1 (parent) and 2 (tree id) beforehand and must prepare the
     * statement with RETURN_GENERATED_KEYS.
     */
    protected int insertNode( PreparedStatement psInsertNode, TreeNode treeNode )
        throws SQLException
    {
        psInsertNode.setString( 3, treeNode.type );
        psInsertNode.setString( 4, treeNode.data );
        psInsertNode.setInt( 5, treeNode.pos );
        psInsertNode.executeUpdate();
        return ServerUtils.lastInsertId( psInsertNode );
    }


    /**
     * Копирование тарифного плана, возвращает идентификатор скопированного тарифного плана
     */
    public int copyTariffPlan( TariffPlan tp )
        throws SQLException
    {
        // Stays 0 if ServerUtils.lastInsertId yields nothing else.
        int id = 0;
        String query = "INSERT INTO tariff_plan (title, title_web, actual, " +
            "lm, contract_label_ids, pattern, face, config, comment, description) VALUES " +
            "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        try( PreparedStatement ps = con.prepareStatement( query, Statement.RETURN_GENERATED_KEYS ) )
        {
            int index = 1;
            // The title gets a fixed suffix so the copy can be told apart in title-ordered lists.
            ps.setString( index++, tp.getTitle() + " (копия)" );
            // The getter's value is stored as is. Because getFromRS fills titleWeb with the title
            // when the column is NULL, the copy stores that title explicitly, and on reload its
            // use-title-in-web flag is false.
            ps.setString( index++, tp.getTitleWeb() );
            ps.setBoolean( index++, tp.isUsed() );
            ps.setLong( index++, System.currentTimeMillis() );
            // tree_id is not part of this insert; copyTariffPlan(int) links the tree afterwards.
            ps.setString( index++, Utils.toString( tp.getFilterContractLabelIds() ) );
            ps.setString( index++, tp.getFilterMask() );
            ps.setInt( index++, tp.getFilterFace() );
            ps.setString( index++, tp.getConfig() );
            ps.setString( index++, tp.getComment() );
            ps.setString( index++, tp.getDescription() );

            ps.executeUpdate();
            id = ServerUtils.lastInsertId( ps );
        }

        return id;
    }


    /**
     * Returns 0 when no plan has this id.
     */
    public int getTariffPlanTreeId( int tariffPlanId )
        throws SQLException
    {
        int treeId = 0;
        String query = "SELECT tree_id FROM tariff_plan WHERE id=?";
        try( PreparedStatement ps = con.prepareStatement( query ) )
        {
            ps.setInt( 1, tariffPlanId );
            try( ResultSet rs = ps.executeQuery() )
            {
                if( rs.next() )
                {
                    treeId = rs.getInt( "tree_id" );
                }
            }
        }
        return treeId;
    }

    /**
     * Maps each module tree id attached to the tariff tree to its module id; an unknown tree gives
     * an empty map.
     */
    public Map<Integer, Integer> getModuleTrees( int treeId )
        throws SQLException
    {
        Map<Integer, Integer> moduleTreesMap = new HashMap<>();
        String query = "SELECT id, mid FROM module_tariff_tree WHERE tree_id=?";
        try( PreparedStatement ps = con.prepareStatement( query ) )
        {
            ps.setInt( 1, treeId );
            try( ResultSet rs = ps.executeQuery() )
            {
                while( rs.next() )
                {
                    moduleTreesMap.put( rs.getInt( "id" ), rs.getInt( "mid" ) );
                }
            }
        }
        return moduleTreesMap;
    }


    /**
     * True when the plan's tariff tree has at least one module tree for moduleId; an unknown plan
     * gives false.
     */
    public boolean usesModule( int tariffPlanId, int moduleId )
        throws SQLException
    {
        boolean result = true;
        String query = "SELECT * FROM module_tariff_tree as t1 JOIN tariff_plan AS t2 ON t1.tree_id=t2.tree_id WHERE mid="
            + moduleId + " AND t2.id=" + tariffPlanId;
        try( Statement st = con.createStatement();
             ResultSet rs = st.executeQuery( query ) )
        {
            result = rs.next();
        }

        return result;
    }


    /**
     * Fills searchResult's list with one page of matching plans (id, title and comment only) and
     * sets the page's record count. One FROM/WHERE fragment is shared by the page query and the
     * count query, so both see the same filters.
     */
    public void searchTariffPlans( SearchResult<TariffPlan> searchResult, TariffPlanSearchParameters tariffPlanSearchParameters )
        throws SQLException
    {
        Page page = searchResult.getPage();
        List<TariffPlan> tariffList = searchResult.getList();

        String fromQuery = " FROM tariff_plan AS tp";
        // The join is added only when filtering by module; DISTINCT in both queries removes the
        // duplicate plans a join can produce.
        if( Utils.notEmptyCollection( tariffPlanSearchParameters.getModuleIds() ) )
        {
            fromQuery += " INNER JOIN module_tariff_tree AS mtt ON tp.tree_id=mtt.tree_id";
        }

        if( Utils.notEmptyCollection( tariffPlanSearchParameters.getLabelIds() ) )
        {
            fromQuery += " INNER JOIN tariff_label_link AS label ON tp.id=label.tariff_id";
        }

        // The always-true condition lets each optional filter below be appended with AND.
        fromQuery += " WHERE true ";

        if( Utils.notEmptyCollection( tariffPlanSearchParameters.getModuleIds() ) )
        {
            fromQuery += " AND mtt.mid IN ( " + Utils.toString( tariffPlanSearchParameters.getModuleIds(), ", " ) + " )";
        }

        if( Utils.notEmptyCollection( tariffPlanSearchParameters.getLabelIds() ) )
        {
            fromQuery += " AND label.label_id IN ( " + Utils.toString( tariffPlanSearchParameters.getLabelIds(), ", " ) + " )";
        }

        // A value of 2 means "any"; other values are compared directly with the actual column,
        // which updateImpl stores as 1 or 0.
        if( tariffPlanSearchParameters.getShowActual() != 2 )
        {
            fromQuery += " AND tp.actual=" + tariffPlanSearchParameters.getShowActual();
        }

        boolean titleRegexp = true;

        // A mask that compiles as a Java regular expression is sent as REGEXP; one that does not
        // compile falls back to a substring LIKE.
        if( Utils.notEmptyString( tariffPlanSearchParameters.getTitleMask() ) )
        {
            try
            {
                Pattern.compile( tariffPlanSearchParameters.getTitleMask() );
            }
            catch( Exception ex )
            {
                titleRegexp = false;
            }

            // The title is upper-cased, and the mask is upper-cased when bound, so matching
            // ignores case.
            fromQuery += " AND UPPER(tp.title) " + ( titleRegexp ? "REGEXP" : "LIKE" ) + " ?";
        }

        String titleMask = tariffPlanSearchParameters.getTitleMask();

        String selectQuery = "SELECT DISTINCT tp.id, tp.title, tp.comment" + fromQuery +
            " ORDER BY tp.title" + Page.toSqlLimit( page );

        try( PreparedStatement ps = con.prepareStatement( selectQuery ) )
        {
            if( Utils.notEmptyString( titleMask ) )
            {
                // Example: mask "ab(" does not compile, so LIKE receives "%AB(%"; mask "^a"
                // compiles, so REGEXP receives "^A".
                ps.setString( 1, titleRegexp ? titleMask.toUpperCase() : ( "%" + titleMask.toUpperCase() + "%" ) );
            }
            try( ResultSet rs = ps.executeQuery() )
            {
                while( rs.next() )
                {
                    // Columns are read by their table-qualified labels, matching the aliased
                    // SELECT list.
                    TariffPlan tariffPlan = new TariffPlan()
                        .setId( rs.getInt( "tp.id" ) )
                        .setTitle( rs.getString( "tp.title" ) )
                        .setComment( rs.getString( "tp.comment" ) );

                    tariffList.add( tariffPlan );
                }
            }
        }

        // The count omits the page limit so it covers all matches; its single parameter is bound
        // exactly as in the page query.
        String countQuery = "SELECT COUNT( DISTINCT tp.id )" + fromQuery;
        try( PreparedStatement psCount = con.prepareStatement( countQuery ) )
        {
            if( Utils.notEmptyString( titleMask ) )
            {
                psCount.setString( 1, titleRegexp ? titleMask.toUpperCase() : ( "%" + titleMask.toUpperCase() + "%" ) );
            }
            try( ResultSet rsCount = psCount.executeQuery() )
            {
                if( rsCount.next() )
                {
                    Page.setRecordCount( page, rsCount.getInt( 1 ) );
                }
            }
        }

    }

    /**
     * Подсчет количества подключенных договоров и количества дочерних тарифов для заданных тарифных планов.
     * Если список пуст, то ищем по всем
     */
    public Map<Integer, TariffPlanCounts> getTariffContractCount( List<Integer> tariffIds )
        throws SQLException
    {
        // All three queries run on one Statement; each try-with-resources closes its ResultSet
        // before the next query starts. A plan missing from a later query keeps zero for that
        // count.
        Map<Integer, TariffPlanCounts> counts = new HashMap<>();

        // countAll is the number of contract_tariff rows per plan, whatever their dates.
        String query = "SELECT tpid, COUNT(*) FROM contract_tariff ";
        if( tariffIds != null && !tariffIds.isEmpty() )
        {
            query += " WHERE tpid IN ( " + Utils.toString( tariffIds ) + " )";
        }
        query += " GROUP BY tpid";
        try( Statement st = con.createStatement() )
        {
            // get all
            try( ResultSet rs = st.executeQuery( query ) )
            {
                while( rs.next() )
                {
                    counts.put( rs.getInt( 1 ), new TariffPlanCounts( BigDecimal.ZERO, BigDecimal.ZERO, new BigDecimal( rs.getInt( 2 ) ) ) );
                }
            }

            // get active
            query = "SELECT tpid, COUNT(*) FROM contract_tariff WHERE date1 <= CURDATE() AND ( date2 IS NULL OR date2 >= CURDATE() )";
            if( tariffIds != null && !tariffIds.isEmpty() )
            {
                query += " AND tpid IN ( " + Utils.toString( tariffIds ) + " )";
            }
            query += " GROUP BY tpid";
            // Active rows started on or before today and have no end date or end today or later.
            try( ResultSet rs = st.executeQuery( query ) )
            {
                while( rs.next() )
                {
                    int tpid = rs.getInt( 1 );
                    TariffPlanCounts values = counts.get( tpid );
                    if( values == null )
                    {
                        values = new TariffPlanCounts( BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO );
                        counts.put( tpid, values );
                    }
                    // Plans with active rows but no row from the first query get zeros for the
                    // other counts.
                    values.countActive = new BigDecimal( rs.getInt( 2 ) );
                }
            }

            // get childs
            query = "" +
                "SELECT tp.id, COUNT( DISTINCT mtt.tree_id ) FROM tariff_plan AS tp " +
                "LEFT JOIN module_tariff_tree AS mtt ON mtt.parent_tree=tp.tree_id WHERE true";

            if( tariffIds != null && !tariffIds.isEmpty() )
            {
                query += " AND tp.id IN ( " + Utils.toString( tariffIds ) + " )";
            }
            query += " GROUP BY tp.id";
            // Counts distinct trees whose module tree rows name this plan's tree as parent_tree.
            // The LEFT JOIN gives every selected plan a row (0 when it has no children), so with
            // no id filter every plan appears in the map, even one with no contracts.
            try( ResultSet rs = st.executeQuery( query ) )
            {
                while( rs.next() )
                {
                    int tpid = rs.getInt( 1 );
                    TariffPlanCounts values = counts.get( tpid );
                    if( values == null )
                    {
                        values = new TariffPlanCounts( BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO );
                        counts.put( tpid, values );
                    }
                    values.countChild = new BigDecimal( rs.getInt( 2 ) );
                }
            }
        }

        return counts;
    }

    /**
     * Lists the modules that have a tariff.xml resource on the classpath, with ids and titles from
     * the module table, ordered by title.
     */
    public List<IdTitle> getModuleList()
        throws SQLException
    {

        List<IdTitle> moduleList = new ArrayList<>();

        List<BGModule> modules = ModuleCache.getInstance().getModulesList();
        String files = "";
        for( BGModule module : modules )
        {
            // The resource path is built from each module name; a module without that resource is
            // left out.
            URL url = getClass().getResource( "/ru/seltevo/bgbilling/modules/" + module.getName() + "/common/tariff.xml" );
            if( url != null )
            {
                if( !files.equals( "" ) )
                    files += ",";
                // Names are quoted and comma-joined; example: modules a and b with the resource
                // give 'a','b'.
                files += "'" + module.getName() + "'";
            }
        }
        // When no module qualifies, an empty list is returned without querying.
        if( !files.isEmpty() )
        {
            String query = "SELECT DISTINCT module.id, module.title FROM module WHERE module.name IN ( " + files + " ) ORDER BY module.title";
            try( Statement st = con.createStatement();
                 ResultSet rs = st.executeQuery( query ) )
            {
                while( rs.next() )
                {
                    moduleList.add( new IdTitle( rs.getInt( "module.id" ), rs.getString( "module.title" ) ) );
                }
            }
        }
        return moduleList;
    }

    /**
     * Needs every tariff_plan column used below, as SELECT * supplies.
     */
    @Override
    protected TariffPlan getFromRS( ResultSet rs )
        throws SQLException
    {
        String title = rs.getString( "title" );
        String titleWeb = rs.getString( "title_web" );
        // A NULL title_web marks "use the title on the web": the flag is set and titleWeb is
        // filled with the title. updateImpl writes NULL again while the flag is set. An actual
        // value of 1 means used, and any other value means not used.
        return new TariffPlan()
            .setId( rs.getInt( "id" ) )
            .setTitle( title )
            .setUsed( rs.getInt( "actual" ) == 1 )
            .setFilterContractLabelIds( Utils.toIntegerList( rs.getString( "contract_label_ids" ) ) )
            .setFilterFace( rs.getInt( "face" ) )
            .setFilterMask( rs.getString( "pattern" ) )
            .setUseTitleInWeb( titleWeb == null )
            .setTitleWeb( titleWeb == null ? title : titleWeb )
            .setConfig( rs.getString( "config" ) )
            .setComment( rs.getString( "comment" ) )
            .setDescription( rs.getString( "description" ) );
    }

    /**
     * Updates the row when the id is positive; otherwise it inserts a row with a new tariff tree
     * and stores the generated id in the bean.
     */
    @Override
    protected void updateImpl( TariffPlan tariffPlan )
        throws SQLException
    {
        if( tariffPlan == null )
        {
            throw new NullPointerException( "TariffPlan is null!!!" );
        }

        final boolean update = tariffPlan.getId() > 0;

        String query = update
            ? "UPDATE tariff_plan SET title=?, title_web=?, actual=?, contract_label_ids=?, face=?, pattern=?, config=?, comment=?, description=? WHERE id=?"
            : "INSERT INTO tariff_plan (title, title_web, actual, contract_label_ids, face, pattern, config, comment, description, tree_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        // Generated keys are requested for both statements but read only after an insert.
        try( PreparedStatement ps = con.prepareStatement( query, Statement.RETURN_GENERATED_KEYS ) )
        {
            // The first nine parameters follow the same column order in both statements, so the
            // tenth is the id for UPDATE or the tree_id for INSERT.
            int index = 1;
            ps.setString( index++, tariffPlan.getTitle() );
            ps.setString( index++, tariffPlan.isUseTitleInWeb() ? null : tariffPlan.getTitleWeb() );
            ps.setInt( index++, tariffPlan.isUsed() ? 1 : 0 );
            ps.setString( index++, Utils.toString( tariffPlan.getFilterContractLabelIds() ) );
            ps.setInt( index++, tariffPlan.getFilterFace() );
            ps.setString( index++, tariffPlan.getFilterMask() );
            ps.setString( index++, tariffPlan.getConfig() );
            ps.setString( index++, tariffPlan.getComment() );
            ps.setString( index++, tariffPlan.getDescription() );
            if( update )
            {
                ps.setInt( index, tariffPlan.getId() );
            }
            else
            {
                // The tariff tree is created before the plan row, so the new plan is inserted
                // already linked to it.
                ps.setInt( index, new TariffTreeBuilder( con ).createTree() );
            }
            ps.executeUpdate();
            if( !update )
            {
                tariffPlan.setId( ServerUtils.lastInsertId( ps ) );
            }
        }
    }


    public TariffPlan get( String title )
        throws SQLException
    {
        // Looks the plan up by exact title through the base class's conditional get.
        return super.get( "title=?", title );
    }


    /**
     * Per-plan counters filled by getTariffContractCount; the fields are public because they are
     * set after construction. Being an inner class, it needs an enclosing TariffPlanDao instance.
     */
    public class TariffPlanCounts
    {
        public BigDecimal countChild;
        public BigDecimal countActive;
        public BigDecimal countAll;

        /**
         * Argument order is child, active, all, so new TariffPlanCounts(0, 0, n) sets countAll to
         * n.
         */
        public TariffPlanCounts( BigDecimal countChild, BigDecimal countActive, BigDecimal countAll )
        {
            this.countChild = countChild;
            this.countActive = countActive;
            this.countAll = countAll;
        }
    }
}
