/*
 * Generic envelope around a list reply: Results is a list of T, next to Success, optional Code and
 * Message, a LastUpdated string and Pagination. All fields are read-only here. Pagination alone
 * has setters and derives paging steps from its current and total page counts.
 */
package com.rentalio.flexmls.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseData<T> {
    @SerializedName("LastUpdated")
    private String lastUpdated;

    @SerializedName("Pagination")
    private Pagination pagination;

    @SerializedName("Results")
    private List<T> results;

    @SerializedName("Success")
    private Boolean success;

    @SerializedName("Code")
    private Integer code;

    @SerializedName("Message")
    private String message;

    public List<T> getResults() {
        return results;
    }

    public Boolean getSuccess() {
        return success;
    }

    /**
     * Reads the Code key and is null when the reply has no Code.
     */
    public Integer getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public static class Pagination {
        @SerializedName("CurrentPage")
        int currentPage;
        @SerializedName("TotalPages")
        int totalPages;
        @SerializedName("TotalRows")
        int totalRows;
        @SerializedName("PageSize")
        int pageSize;

        public int getCurrentPage() {
            return currentPage;
        }

        public int getTotalPages() {
            return totalPages;
        }

        public int getTotalRows() {
            return totalRows;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setCurrentPage(int currentPage) {
            this.currentPage = currentPage;
        }

        public void setTotalPages(int totalPages) {
            this.totalPages = totalPages;
        }

        public void setTotalRows(int totalRows) {
            this.totalRows = totalRows;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        /**
         * True while pages remain after the current one: currentPage 2 with totalPages 3 gives
         * true and nextPage 3, while 3 of 3 gives false. If both keys were absent, both stay 0, so
         * the result is false.
         */
        public boolean hasNextPage() {
            return totalPages > currentPage;
        }

        public int nextPage() {
            return currentPage + 1;
        }

        @Override
        public String toString() {
            return "Pagination{" +
                    "currentPage=" + currentPage +
                    ", totalPages=" + totalPages +
                    ", totalRows=" + totalRows +
                    ", pageSize=" + pageSize +
                    '}';
        }
    }
}
