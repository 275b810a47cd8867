// Local stand-in for the SDK vendor's ad and analytics server (the EMMA API the io.emma.android SDK
// talks to), for development runs and tests only. Plain Node.js, no dependencies.
//
// Listens on 127.0.0.1:$EMMA_PORT (default 1338) under /ws/ and answers the SDK's two transports:
//   A) form POSTs   /ws/<operation>  (fields apiUser, apiKey, json[, ideMMaUser])
//   B) JSON POST    /ws/operations   (headers apiUser/apiKey, body {"operations":[...]})
// Every request is recorded: one JSON line per request appended to $EMMA_LOG
// (default /tmp/emma-requests.jsonl).
//
// Test endpoints:
//   GET    /ws/_requests   recorded requests of this run, as a JSON array
//   DELETE /ws/_requests   forget them (and truncate the log file)
//   POST   /ws/_campaigns  queue an in-app message for the next matching check, e.g.
//                          {"type":"banner","id":"7","URL":"https://..","IMAGE_URL":"https://..","canClose":1}
//                          (type startview answers a "webview" check, strip a "textbanner" check,
//                          native_ad a "native_ad" check with the body as the native ad)
//   POST   /ws/_replies    queue one raw reply: {"match":"<name>","reply":<JSON or text>} where name is a
//                          form operation (e.g. "getlastpushnotification"), "<type>/<action>" of an
//                          operation (e.g. "stu/resolve") or "event:<eventName>"; for operations the
//                          reply is the "response" object of that operation's status entry.
'use strict';

const http = require('http');
const fs = require('fs');
const querystring = require('querystring');

const PORT = parseInt(process.env.EMMA_PORT || '1338', 10);
const LOG = process.env.EMMA_LOG || '/tmp/emma-requests.jsonl';
const BASE = '/ws/';
const OPERATIONS_PATH = 'operations';

const requests = [];
const replies = {};      // match name -> queued replies
const campaigns = [];    // queued in-app messages
const users = {};        // udid -> {id, info}
let nextUserId = 1;

// Check request type -> in-app message type the SDK handles in the reply.
const CHECK_TYPES = {webview: 'startview', textbanner: 'strip', banner: 'banner', adball: 'adball', native_ad: 'native_ad'};

function takeReply(name) {
    const queue = replies[name];
    return queue && queue.length ? {reply: queue.shift()} : null;
}

function parseJson(text) {
    try {
        return JSON.parse(text);
    } catch (e) {
        return undefined;
    }
}

function user(udid) {
    if (!users[udid]) users[udid] = {id: nextUserId++, info: {}};
    return users[udid];
}

// Transport A: the reply body is plain text; status-type calls expect an integer, the rest JSON.
function answerForm(operation, form) {
    const queued = takeReply(operation);
    if (queued) return queued.reply;
    const json = parseJson(form.json || '{}') || {};
    switch (operation) {
        case 'updateuser': {
            const u = user(json.udid);
            for (const key of ['customerid', 'email', 'token']) if (json[key]) u.info[key] = json[key];
            if (json.emma_retrieve === 'yes') {
                return {status: 200, error: '0', response: {info: u.info, ideMMaUser: u.id}};
            }
            return '200';
        }
        case 'firstlogin':
        case 'newregister': {
            const u = user(json.udid);
            if (json.customerid) u.info.customerid = json.customerid;
            if (json.email) u.info.email = json.email;
            return '200';
        }
        case 'addpurchase':
        case 'updatepurchase':
        case 'setviewed':
        case 'deletetoken':
            return '200';
        case 'getgcmprojectid':          // no push project configured on this server
        case 'getlastpushnotification':  // no push has been sent
            return {error: '1'};
        case 'checkcoupons':
            return {status: 200, error: '0', response: []};
        case 'getcoupon':
        case 'getcouponvalidredeems':
            return {status: 404, error: '1'};
        case 'redeemcoupon':
        case 'cancelcoupon':
            return '404';
        default:
            return null;
    }
}

// Transport B: the "response" object for one operation.
function answerOperation(op) {
    const params = op.params || {};
    if (op.type === 'event') {
        const queued = takeReply('event:' + params.eventName) || takeReply('event/' + op.action);
        if (queued) return queued.reply;
        if (params.retrieve_config === '1') return {config: {events: []}};
        return {};
    }
    const queued = takeReply(op.type + '/' + op.action);
    if (queued) return queued.reply;
    if (op.action === 'check' && CHECK_TYPES[op.type]) {
        const wanted = CHECK_TYPES[op.type];
        const index = campaigns.findIndex((c) => c.type === wanted);
        if (index < 0) return {};
        const campaign = campaigns.splice(index, 1)[0];
        return wanted === 'native_ad' ? {native_ad: campaign} : {inapp: campaign};
    }
    if (op.type === 'user' && op.action === 'attribution_info') {
        return {data: {attributionInfo: {status: 'organic'}}};
    }
    return {};
}

function answerOperations(body) {
    const operations = (body && Array.isArray(body.operations)) ? body.operations : [];
    return {
        status: 200,
        operations: operations.map((op) => ({
            id: op.id, type: op.type, action: op.action, status: 200, response: answerOperation(op),
        })),
    };
}

function record(entry) {
    requests.push(entry);
    fs.appendFileSync(LOG, JSON.stringify(entry) + '\n');
}

function send(res, code, body) {
    const text = typeof body === 'string' ? body : JSON.stringify(body);
    res.writeHead(code, {'Content-Type': typeof body === 'string' ? 'text/plain' : 'application/json'});
    res.end(text);
}

const server = http.createServer((req, res) => {
    const chunks = [];
    req.on('data', (chunk) => chunks.push(chunk));
    req.on('end', () => {
        const raw = Buffer.concat(chunks).toString('utf8');
        const path = req.url.split('?')[0];
        if (!path.startsWith(BASE)) return send(res, 404, 'not found');
        const name = path.substring(BASE.length);

        if (name === '_requests') {
            if (req.method === 'DELETE') {
                requests.length = 0;
                fs.writeFileSync(LOG, '');
                return send(res, 200, {ok: true});
            }
            return send(res, 200, requests);
        }
        if (name === '_campaigns' && req.method === 'POST') {
            const campaign = parseJson(raw);
            if (!campaign || !campaign.type) return send(res, 400, {error: 'a JSON object with "type" is required'});
            campaigns.push(campaign);
            return send(res, 200, {queued: campaigns.length});
        }
        if (name === '_replies' && req.method === 'POST') {
            const body = parseJson(raw);
            if (!body || !body.match || body.reply === undefined) return send(res, 400, {error: '{"match","reply"} required'});
            (replies[body.match] = replies[body.match] || []).push(body.reply);
            return send(res, 200, {queued: replies[body.match].length});
        }
        if (req.method !== 'POST') return send(res, 405, 'method not allowed');

        const entry = {
            time: new Date().toISOString(),
            path: path,
            operation: name,
            headers: {apiUser: req.headers.apiuser, apiKey: req.headers.apikey, contentType: req.headers['content-type']},
        };
        let code = 200;
        let reply;
        if (name === OPERATIONS_PATH) {
            entry.body = parseJson(raw);
            if (!entry.headers.apiUser || !entry.headers.apiKey) {
                code = 401;
                reply = {status: 401, error: 'apiUser and apiKey headers are required'};
            } else {
                reply = answerOperations(entry.body);
            }
        } else {
            const form = querystring.parse(raw);
            entry.form = form;
            if (form.json) entry.json = parseJson(form.json);
            if (!form.apiUser || !form.apiKey) {
                code = 401;
                reply = '401';
            } else {
                reply = answerForm(name, form);
                if (reply === null) {
                    code = 404;
                    reply = '404';
                }
            }
        }
        entry.status = code;
        entry.reply = reply;
        record(entry);
        send(res, code, reply);
    });
});

server.listen(PORT, '127.0.0.1', () => {
    console.log('EMMA stand-in listening on http://127.0.0.1:' + PORT + BASE + ' (log ' + LOG + ')');
});
