/*
 * Represents one page of an app query: paging values cur_page, page_size and total, plus rows of
 * App entries. App also carries KJFrame database annotations, a @Table named app and an @Id on
 * app_id, so the same class that holds a row from the response is marked for that table keyed by
 * app_id. Both classes extend BaseModel and override toString to print every field.
 */
package com.brimefen.portal.lty.resp;

import com.brimefen.portal.lty.base.BaseModel;

import java.util.List;

import org.kymjs.kjframe.database.annotate.Id;
import org.kymjs.kjframe.database.annotate.Table;

public class QueryResp extends BaseModel {
    /**
     * The paging values are primitive ints, so any left unset read as 0. If pages are derived as
     * (total + page_size - 1) / page_size, page_size 0 must be guarded, since int division by zero
     * throws ArithmeticException. For total 45 and page_size 20 this gives 64 / 20 = 3 pages.
     */
    private int cur_page;
    private int page_size;
    private int total;
    /**
     * Null until set. QueryResp.toString prints it through List.toString, which calls App.toString
     * on each element.
     */
    private List<App> rows;

    public int getCur_page() {
        return cur_page;
    }

    public void setCur_page(int cur_page) {
        this.cur_page = cur_page;
    }

    public int getPage_size() {
        return page_size;
    }

    public void setPage_size(int page_size) {
        this.page_size = page_size;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<App> getRows() {
        return rows;
    }

    public void setRows(List<App> rows) {
        this.rows = rows;
    }

    /**
     * Built by string concatenation, so a null rows prints as rows=null instead of throwing. With
     * cur_page 1, page_size 20, total 45 and two apps, it yields QueryResp{cur_page=1,
     * page_size=20, total=45, rows=[App{...}, App{...}]}.
     */
    @Override
    public String toString() {
        return "QueryResp{" +
                "cur_page=" + cur_page +
                ", page_size=" + page_size +
                ", total=" + total +
                ", rows=" + rows +
                '}';
    }

    @Table(name = "app")
    public static class App extends BaseModel {
        @Id
        private String app_id;
        private String app_property;
        private String app_sort_id;
        private String content;
        private String detail_icon_url;
        private String install_icon_url;
        private String is_index_view;
        private String list_icon_url;
        private String name;
        private String on_line_time;
        private String pkg_info;
        private String pkg_url;
        private String region_name;
        /**
         * size and version are text, so a numeric comparison of either must be done by the caller
         * after parsing.
         */
        private String size;
        private String version;
        private String start_page;

        public String getApp_id() {
            return app_id;
        }

        public void setApp_id(String app_id) {
            this.app_id = app_id;
        }

        public String getApp_property() {
            return app_property;
        }

        public void setApp_property(String app_property) {
            this.app_property = app_property;
        }

        public String getApp_sort_id() {
            return app_sort_id;
        }

        public void setApp_sort_id(String app_sort_id) {
            this.app_sort_id = app_sort_id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getDetail_icon_url() {
            return detail_icon_url;
        }

        public void setDetail_icon_url(String detail_icon_url) {
            this.detail_icon_url = detail_icon_url;
        }

        public String getInstall_icon_url() {
            return install_icon_url;
        }

        public void setInstall_icon_url(String install_icon_url) {
            this.install_icon_url = install_icon_url;
        }

        public String getIs_index_view() {
            return is_index_view;
        }

        public void setIs_index_view(String is_index_view) {
            this.is_index_view = is_index_view;
        }

        public String getList_icon_url() {
            return list_icon_url;
        }

        public void setList_icon_url(String list_icon_url) {
            this.list_icon_url = list_icon_url;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getOn_line_time() {
            return on_line_time;
        }

        public void setOn_line_time(String on_line_time) {
            this.on_line_time = on_line_time;
        }

        public String getPkg_info() {
            return pkg_info;
        }

        public void setPkg_info(String pkg_info) {
            this.pkg_info = pkg_info;
        }

        public String getPkg_url() {
            return pkg_url;
        }

        public void setPkg_url(String pkg_url) {
            this.pkg_url = pkg_url;
        }

        public String getRegion_name() {
            return region_name;
        }

        public void setRegion_name(String region_name) {
            this.region_name = region_name;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getStart_page() {
            return start_page;
        }

        public void setStart_page(String start_page) {
            this.start_page = start_page;
        }

        /**
         * Wraps each field in single quotes, and a null field prints as 'null', so a missing value
         * and the literal text null look the same. For app_id "7" with all else null, the output
         * begins App{app_id='7', app_property='null'.
         */
        @Override
        public String toString() {
            return "App{" +
                    "app_id='" + app_id + '\'' +
                    ", app_property='" + app_property + '\'' +
                    ", app_sort_id='" + app_sort_id + '\'' +
                    ", content='" + content + '\'' +
                    ", detail_icon_url='" + detail_icon_url + '\'' +
                    ", install_icon_url='" + install_icon_url + '\'' +
                    ", is_index_view='" + is_index_view + '\'' +
                    ", list_icon_url='" + list_icon_url + '\'' +
                    ", name='" + name + '\'' +
                    ", on_line_time='" + on_line_time + '\'' +
                    ", pkg_info='" + pkg_info + '\'' +
                    ", pkg_url='" + pkg_url + '\'' +
                    ", region_name='" + region_name + '\'' +
                    ", size='" + size + '\'' +
                    ", version='" + version + '\'' +
                    ", start_page='" + start_page + '\'' +
                    '}';
        }
    }
}
